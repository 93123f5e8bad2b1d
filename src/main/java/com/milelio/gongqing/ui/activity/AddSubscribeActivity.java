/*
 * Lists every entry of LeftMenuItem.leftMenus with its name and a toggle icon, and lets the user
 * add or remove each one as a subscription through SubscribeHelper. The adapter builds one row per
 * menu entry and stores the row position as the icon's tag. The shared click listener reads that
 * tag back to find the menu name, flips its subscription and swaps the icon. The icon always shows
 * the action the next tap performs: "remove" while subscribed, "add" otherwise.
 */
package com.milelio.gongqing.ui.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.milelio.gongqing.R;
import com.milelio.gongqing.bean.LeftMenuItem;
import com.milelio.gongqing.helper.SubscribeHelper;
import com.milelio.gongqing.ui.base.BaseActivity;

public class AddSubscribeActivity extends BaseActivity {
	private ListView listview;
	private SubscribeAdapter adapter;
	private static final String TAG = "AddSubscribeActivity";
	private Button back;
	private SubscribeHelper subscribeHelper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_subscribe);
		// Must be assigned before any row is bound, since both getView and the click listener
		// query it.
		subscribeHelper = SubscribeHelper.getInstance(this);
		initView();
	}
	
	private void initView() {
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listview = (ListView) findViewById(R.id.listview);
		adapter = new SubscribeAdapter();
		listview.setAdapter(adapter);
	}
	
	/**
	 * One listener instance serves every row's icon; it depends on the Integer position tag that
	 * getView sets on each icon.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.d(TAG, "add or remove subscribe");
			// The tag is the row position, so tapping the icon in row 2 looks up
			// leftMenus.get(2).name.
			String subscribe_name = LeftMenuItem.leftMenus.get((Integer) v.getTag()).name;
			// The state is checked before toggling, and the icon is updated in place rather than
			// by rebinding the list.
			if(subscribeHelper.isSubscribe(subscribe_name)) {
				((ImageView)v).setImageDrawable(getResources().getDrawable(R.drawable.add));
				subscribeHelper.removeSubscribe(subscribe_name);
			}else{
				((ImageView)v).setImageDrawable(getResources().getDrawable(R.drawable.remove));
				subscribeHelper.addSubscribe(subscribe_name);
			}
		}
	};
	
	class SubscribeAdapter extends BaseAdapter {
		private LayoutInflater layoutInflater = LayoutInflater.from(AddSubscribeActivity.this);
		
		public SubscribeAdapter() {}
		
		@Override
		public int getCount() {
			return LeftMenuItem.leftMenus.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the menu entry, so callers must index leftMenus
			// themselves.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
            // Inflates a row only when no recycled view is offered, and caches its child views in
            // a ViewHolder kept as the view's tag.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.subscribe_item, null);
                holder = new ViewHolder();
                holder.oper = (ImageView) convertView.findViewById(R.id.oper);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            
            // Reset on every bind because a recycled view still carries the previous row's
            // position.
            holder.oper.setTag(position);
            holder.oper.setOnClickListener(onClickListener);
            String subscribe_name = LeftMenuItem.leftMenus.get(position).name;
            holder.name.setText(subscribe_name);
            // Uses the same mapping as the click listener: subscribed shows "remove", not
            // subscribed shows "add".
            if(subscribeHelper.isSubscribe(subscribe_name)) {
            	holder.oper.setImageDrawable(getResources().getDrawable(R.drawable.remove));
			}else{
				holder.oper.setImageDrawable(getResources().getDrawable(R.drawable.add));
			}
			return convertView;
		}
	}
	public final class ViewHolder {
        public TextView name;
        public ImageView oper;
    }
}
