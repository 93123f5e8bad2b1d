/*
 * Binds a list of ImageNews items to rows that show each item's title and a background image
 * fetched off the UI thread. getView builds a row and passes the item's URL to loadImg. loadImg
 * runs the fetch on a static five-thread pool shared by every instance, then posts the decoded
 * Bitmap to a static Handler that sets it as the row image's background. setData must supply a
 * list before rows are drawn; until then getCount reports zero.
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
import com.milelio.gongqing.bean.ImageNews;
import com.milelio.gongqing.util.BitmapUtil;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HomeImageAdapter extends BaseAdapter
{
  private Context context;
  private LayoutInflater layoutInflater;
  private Bitmap bitmap;
  private TextView imagetitle;
  private ImageView newsimage;
  /**
   * Null until setData is called; getCount treats null as an empty list.
   */
  private ArrayList<ImageNews> imageNews = null;
  
  public HomeImageAdapter(Context context)
  {
    this.context = context;
    this.layoutInflater = LayoutInflater.from(context);
  }
  
  public void setData(ArrayList<ImageNews> imageNews)
  {
    this.imageNews = imageNews;
  }
  
  public ArrayList<ImageNews> getData()
  {
    return this.imageNews;
  }
  
  public int getCount()
  {
    return this.imageNews == null ? 0 : this.imageNews.size();
  }
  
  public Object getItem(int position)
  {
    // Returns the boxed position, not the ImageNews, so callers must look the item up through
    // getData().
    return Integer.valueOf(position);
  }
  
  public long getItemId(int position)
  {
    return position;
  }
  
  public View getView(int position, View convertView, ViewGroup parent)
  {
    // convertView is not reused, so each call inflates a new row and starts its own image request.
    View view = this.layoutInflater.inflate(
      R.layout.imagenews_item, null);
    this.newsimage = 
      ((ImageView)view.findViewById(R.id.imageurl));
    this.imagetitle = ((TextView)view.findViewById(R.id.imagetitle));
    this.imagetitle.setText(this.imageNews.get(position).title);
    loadImg(this.imageNews.get(position).url, this.newsimage, this.context);
    return view;
  }
  
  /**
   * Static, so the five worker threads and their queue are shared by all instances of this
   * adapter.
   */
  private static ExecutorService threadPoll = Executors.newFixedThreadPool(5);
  /**
   * Built during class initialization, so it binds to the Looper of the thread that first loads
   * this class, and posted runnables run on that thread.
   */
  private static Handler handler = new Handler();
  
  public void loadImg(final String url, final ImageView imageView, final Context context) {
    threadPoll.submit(new Runnable()
    {
      public void run() {
        try {
          final Bitmap bitmap = 

        	BitmapUtil.getBitmap(url, context);
          // A null bitmap leaves the view as inflated, with no placeholder.
          if (bitmap != null)
            HomeImageAdapter.handler.post(new Runnable() {
							public void run() {
                // Runs on the handler's thread, where view changes have to be made; the bitmap
                // goes in as the background, not the image source.
                imageView.setBackgroundDrawable(
                			BitmapUtil.changeBitmapToDrawable(bitmap,context));
              }
            });
        }
        catch (Exception e)
        {
          // Download or decode errors are only printed, and the row keeps its layout's default
          // background.
          e.printStackTrace();
        }
      }
    });
  }
}
