/*
 * Builds the left drawer list: a home entry first, then each item from the shared static
 * LeftMenuItem.leftMenus whose name SubscribeHelper reports as subscribed. A tap is sent to the
 * handler set through setMsgHandler, with the position as what and the menu id as obj. The add
 * icon opens AddSubscribeActivity with request code 0, after which notifyDataChanged rebuilds the
 * list and refreshes the adapter.
 */
package com.milelio.gongqing.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.milelio.gongqing.FusionCode;
import com.milelio.gongqing.R;
import com.milelio.gongqing.bean.LeftMenuItem;
import com.milelio.gongqing.db.logic.LeftMenuLogic;
import com.milelio.gongqing.helper.SubscribeHelper;
import com.milelio.gongqing.logic.PictureManager;
import com.milelio.gongqing.ui.activity.AddSubscribeActivity;

import java.util.ArrayList;
import java.util.List;

public class LeftMenu {

	private Context mContext=null;
	private View containerView=null;
	private LeftMenuAdapter leftMenuAdapter;
	
	private ImageView addSubscribe;

	private Handler msgHandler=null;

	/**
	 * The adapter's backing list is cleared and refilled in place by getSubScribedMenu, so the
	 * adapter keeps reading the same list object.
	 */
	private List<LeftMenuItem> subscribedMenu = new ArrayList<LeftMenuItem>();
	
	public LeftMenu(Context context,View contentView) {
		mContext=context;
		this.containerView=contentView;
		initView();
	}
	
	/**
	 * Set after construction; taps that arrive while it is null are ignored.
	 */
	public void setMsgHandler(Handler msgHandler) {
		this.msgHandler = msgHandler;
	}
	
	
	public void initView() {
		ListView popListView =(ListView)containerView.findViewById(R.id.listview_leftmenu);
		// The list is filled before the adapter is attached, so the first layout already shows the
		// subscribed items.
		getSubScribedMenu();

		
		leftMenuAdapter=new LeftMenuAdapter();
		popListView.setAdapter(leftMenuAdapter);
		popListView.setOnItemClickListener(new  AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				if(msgHandler!=null){
					// Position 0 is the home entry and sends FusionCode.ID_HOME rather than that
					// entry's stored id 0.
					if(position==0){//首页
						msgHandler.sendMessage(msgHandler.obtainMessage(position, FusionCode.ID_HOME));
					}else{
						// Example: if A and C are subscribed, the list is [home, A, C], and
						// tapping position 2 sends C's id.
						msgHandler.sendMessage(msgHandler.obtainMessage(position, subscribedMenu.get(position).id));
					}
				}
			}
		});
		
		addSubscribe = (ImageView) containerView.findViewById(R.id.add_sub);
		
		addSubscribe.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,AddSubscribeActivity.class);
				((Activity) mContext).startActivityForResult(intent, 0);
			}
		});
		
	}
	
	
	
	
	
	 public void notifyDataChanged(){
		 // When the shared list is null, nothing is rebuilt and the adapter is not notified.
		 if(LeftMenuItem.leftMenus!=null){
			 getSubScribedMenu();
			 leftMenuAdapter.notifyDataSetChanged();
 		}
	}
	
	
	
	class LeftMenuAdapter extends BaseAdapter {    
		public LeftMenuAdapter(){
		}	
	    @Override    
	    public int getCount() {  
	    	
	        return subscribedMenu.size();    
	    }    
	    @Override    
	    public Object getItem(int position) {    
	        return subscribedMenu.get(position);    
	    }    
	    @Override    
	    public long getItemId(int position) {    
	        return position;    
	    }    
	    @Override    
	    public View getView(int position, View convertView, ViewGroup parent) {    
	        // A new row is inflated on every call; convertView is not reused.
	        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_home_leftmenu_item, null);
	        TextView textView=(TextView) view.findViewById(R.id.leftmenuname);
	        final ImageView imageView=(ImageView) view.findViewById(R.id.leftmenuicon);

	        textView.setText(subscribedMenu.get(position).name);
			// A cached bitmap is returned directly. Otherwise the handler sets the image on this
			// row when the download reports GET_PIC_SUCCESS. The home entry passes an empty icon
			// name.
			Bitmap bm=PictureManager.getInstance().getBitmap(subscribedMenu.get(position).icon,new Handler() {
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					switch (msg.what) {
					case FusionCode.GET_PIC_SUCCESS:{
						imageView.setImageBitmap((Bitmap) msg.obj);
						break;
					}
					}
				}
			});
			if(bm!=null){
				imageView.setImageBitmap(bm);
			}
	        return view;    
	    }    
	}
	
	private void getSubScribedMenu(){
		subscribedMenu.clear();
		
		SubscribeHelper helper = SubscribeHelper.getInstance(mContext);
		
		// An empty or missing shared list is loaded from LeftMenuLogic and stored in the static
		// field, so later calls and HomeActivity.getMenuName see it.
		if(LeftMenuItem.leftMenus==null||LeftMenuItem.leftMenus.size()<1){
			LeftMenuItem.leftMenus=(ArrayList) LeftMenuLogic.getInstance(mContext).getLeftMenus();
		}
		
			if(LeftMenuItem.leftMenus!=null){
				for(LeftMenuItem item:LeftMenuItem.leftMenus)
				{
					if(helper.isSubscribe(item.name)){
						subscribedMenu.add(item);
					}
				}
				
				// The home entry is inserted at index 0 only when the shared list exists;
				// otherwise subscribedMenu stays empty.
				LeftMenuItem leftMenuItem = new LeftMenuItem();
				leftMenuItem.id = 0;//这是用来标志 首页的
				leftMenuItem.name = "首页";
				leftMenuItem.type = "0";
				leftMenuItem.icon = "";
				subscribedMenu.add(0, leftMenuItem);
			}
	}
}
