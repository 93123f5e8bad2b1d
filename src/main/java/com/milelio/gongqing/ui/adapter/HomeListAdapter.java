/*
 * Binds NewsItem entries to list rows that show a title, a summary and a thumbnail. getView
 * inflates a row and passes the item's image URL to loadImg, which downloads on a static
 * five-thread pool. The static Handler then scales the bitmap to 72 by 55 dp, using the density
 * read in the constructor, rounds its corners and sets it on the row. The list is held by
 * reference: setData stores it, and addData and clear change it in place, so a non-null list must
 * be set before getCount, addData or clear run.
 */
package com.milelio.gongqing.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.milelio.gongqing.R;
import com.milelio.gongqing.bean.NewsItem;
import com.milelio.gongqing.logic.PictureManager;
import com.milelio.gongqing.util.BitmapUtil;
import com.milelio.gongqing.util.Util;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HomeListAdapter extends BaseAdapter
{
  private Context context;
  private LayoutInflater layoutInflater;
  private Bitmap bitmap;
  private TextView title;
  private TextView summary;
  private ImageView newsimage;
  /**
   * setData keeps the caller's list object without copying it, so addData and clear also change
   * that caller's list.
   */
  public List<NewsItem> newsItems = null;
  /**
   * Display density, for example 2.0 on an xhdpi screen, read once and used to turn the dp
   * thumbnail size into pixels.
   */
  private float denisty = 0F;
  
  public HomeListAdapter(Context context) {
    this.context = context;
    this.layoutInflater = LayoutInflater.from(context);
    this.denisty = context.getResources().getDisplayMetrics().density;
  }
  
  public List<NewsItem> getData()
  {
    return this.newsItems;
  }
  
  public void setData(List<NewsItem> newsItems) {
    this.newsItems = newsItems;
  }
  
  /**
   * Appends in place; the caller must call notifyDataSetChanged for the rows to redraw.
   */
  public void addData(List<NewsItem> newsItems) {
    this.newsItems.addAll(newsItems);
  }
  
  public int getCount()
  {
    // Needs setData to have been called with a non-null list.
    return this.newsItems.size();
  }

  public void clear() {
    this.newsItems.clear();
  }
  
  public Object getItem(int position)
  {
    return this.newsItems.get(position);
  }
  
  public long getItemId(int position) {
    return position;
  }
  
  public View getView(int position, View convertView, ViewGroup parent) {
    View view = this.layoutInflater.inflate(
      R.layout.newslist_item, null);
    this.newsimage = 
      ((ImageView)view.findViewById(R.id.imageurl));
    this.title = ((TextView)view.findViewById(R.id.title));
    this.summary = ((TextView)view.findViewById(R.id.summary));
    this.summary.setText(this.newsItems.get(position).summary);
    this.title.setText(this.newsItems.get(position).title);
    loadImg(this.newsItems.get(position).image, this.newsimage, this.context,this.denisty);
    return view;
  }
  
  /**
   * Static pool and Handler shared by all instances; the Handler binds to the Looper of the thread
   * that loads this class.
   */
  private static ExecutorService threadPoll = Executors.newFixedThreadPool(5);
  private static Handler handler = new Handler();
  
  public void loadImg(final String url, final ImageView imageView, final Context context, final float denisty) {
    threadPoll.submit(new Runnable()
    {
      public void run() {
        try {
          final Bitmap bitmap = 
        	 BitmapUtil.getBitmap(url, context);
          // Logs the URL after the fetch returns, whether or not a bitmap came back.
          Util.LOG("=======================url", url);
          if (bitmap != null)
            HomeListAdapter.handler.post(new Runnable() {
							public void run() {
                // Worked sizes: at density 2.0 the target is 144 by 110 px; at 1.5 it is 108 by
                // 82, because 82.5 is truncated by the int cast.
                imageView.setImageBitmap(Util.GetRoundedCornerBitmap(PictureManager.getInstance().zoomImg(bitmap, (int)(72.0F * denisty), (int)(55.0F * denisty))));
              }
            });
        }
        catch (Exception e)
        {
          // Failures are only printed, and the row keeps its default image.
          e.printStackTrace();
        }
      }
    });
  }
}
