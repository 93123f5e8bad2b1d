/*
 * Builds a horizontally scrolling menu of equal-width text items and keeps exactly one item
 * highlighted. The constructor fixes each item's width as a share of the screen width. getView
 * inflates the scroll container, adds one child per string tagged with its index, and highlights
 * the first. A click or setSelected un-highlights the old item, highlights the new one and scrolls
 * it to the screen centre; a click also sends its index to the handler. getView must run before
 * onClick or setSelected, and setMsgHandler before any click, because those methods use the views
 * and handler it stores.
 */
package com.milelio.gongqing.ui.myview;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milelio.gongqing.R;

//定义View，完全是有一个横向的LinearLayout组成。
public class MyGalleryMenu extends Object implements View.OnClickListener{

	/**
	 * Only used to inflate layouts and read display metrics.
	 */
	private Context context = null;
	private Handler msgHandler = null;
	private LinearLayout galleryLinearLayout = null;
	/**
	 * The currently highlighted item; it stays null until getView adds at least one item.
	 */
	private RelativeLayout itemRelativeLayout = null;
	private HorizontalScrollView hScrollView = null;
	private int screenW,itemW;
	private String[] menuStrings = null;
	
	public MyGalleryMenu(Context context,String[] menuStrings,int itemCount){
		super();
		this.context = context;
		this.menuStrings = menuStrings;
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		screenW = dm.widthPixels;
		// Integer division, e.g. a 1080 px screen with 4 items gives 270 px per item; an itemCount
		// of 0 throws ArithmeticException.
		itemW = screenW/itemCount;//按照屏幕的宽来定义，平均分布在屏幕上
		
	}
	
	public void setMsgHandler(Handler handler)
	{
		this.msgHandler = handler;
	}
	
	//创建横向的菜单
	public View getView()
	{
		//菜单项的布局参数
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(1, 1);
		// One params object is shared by every item, so all items get this width and the (1, 1)
		// size above is replaced here.
		params.width = itemW;
		params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
		
		//不可以用getSystemService获得，要用context.getSystemService
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
		
		View viewGalleryMenu = inflater.inflate(R.layout.layout_gallery_menu,null);
		// The inflated root is cast directly, so layout_gallery_menu must have a
		// HorizontalScrollView as its root.
		hScrollView = (HorizontalScrollView)viewGalleryMenu;
		
		galleryLinearLayout = (LinearLayout)viewGalleryMenu.findViewById(R.id.linearLayout_gallery);
		for(int i = 0;i<menuStrings.length;i++)
		{
			View View_MenuItem = inflater.inflate(R.layout.layout_gallery_menu_item,null);
			View_MenuItem.setLayoutParams(params);
			TextView textViewTag = (TextView)View_MenuItem.findViewById(R.id.textview_tag);
			
			textViewTag.setText(menuStrings[i]);
			
			// The boxed Integer index is read back in onClick to know which item was pressed.
			View_MenuItem.setTag(i); //设置菜单的位置
			// Children are added in array order, so setSelected can find an item with getChildAt
			// using the same index.
			galleryLinearLayout.addView(View_MenuItem, i);
			View_MenuItem.setOnClickListener(this);
			
			//默认选中第一项
			if(i ==0)
			{
				// The first item starts as the selection, so onClick and setSelected always have a
				// previous item to un-highlight.
				itemRelativeLayout = (RelativeLayout)View_MenuItem;
				TextView textview = (TextView)itemRelativeLayout.findViewById(R.id.textview_tag);
				textview.setTextColor(Color.WHITE);
				
				itemRelativeLayout.setBackgroundResource(R.drawable.news_cate_btn);
			}
		}
		
		return viewGalleryMenu;
	}
	
	//处理事件
	@Override
	public void onClick(View v) {
		int index = (Integer) v.getTag();
		// The message's what field is the item index; the handler decides what the selection
		// means.
		msgHandler.sendEmptyMessage(index);
		
		//隐藏前一个前选中的菜单项
		itemRelativeLayout.setBackgroundDrawable(null);
		TextView textView = (TextView)itemRelativeLayout.findViewById(R.id.textview_tag);
		textView.setTextColor(Color.BLACK);

		//显示当前选择
		itemRelativeLayout = (RelativeLayout)v;
		
		TextView textView_selected = (TextView)itemRelativeLayout.findViewById(R.id.textview_tag);
		textView_selected.setTextColor(Color.WHITE);
		
		itemRelativeLayout.setBackgroundResource(R.drawable.news_cate_btn);
		//将选中项滚动到屏幕中间
		hScrollView.smoothScrollTo(itemRelativeLayout.getLeft()-screenW/2+itemW/2, 0);
		itemRelativeLayout.invalidate();
	}
	
	//初始化选项卡
	//选中卡
	public void setSelected(int tag)
	{
		final int index = tag; 
		// The index must be within 0 to menuStrings.length - 1 so that a child exists at that
		// position.
		RelativeLayout item = (RelativeLayout)galleryLinearLayout.getChildAt(index);
		
		//隐藏前一个前选中的菜单项
		itemRelativeLayout.setBackgroundDrawable(null);
		TextView textView = (TextView)itemRelativeLayout.findViewById(R.id.textview_tag);
		textView.setTextColor(Color.BLACK);

		//显示当前选择
		itemRelativeLayout = item;
		
		TextView textView_selected = (TextView)itemRelativeLayout.findViewById(R.id.textview_tag);
		textView_selected.setTextColor(Color.WHITE);
		
		itemRelativeLayout.setBackgroundResource(R.drawable.news_cate_btn);
		//将选中项滚动到屏幕中间
		hScrollView.smoothScrollTo(itemRelativeLayout.getLeft()-screenW/2+itemW/2, 0);
		itemRelativeLayout.invalidate();
	}
}
