/*
 * List adapter for games using the view-holder pattern. Each row shows name and summary, tags its
 * download button with the row position for a single shared click listener, and asks
 * PictureManager for the icon. The icon view is tagged with the row's GameInfo, so a bitmap that
 * arrives late is shown only if the row still holds that game.
 */
package com.milelio.gongqing.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.milelio.gongqing.FusionCode;
import com.milelio.gongqing.R;
import com.milelio.gongqing.bean.GameInfo;
import com.milelio.gongqing.logic.PictureManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏列表适配器，点击下载按钮用浏览器打开游戏地址
 */
public class GameAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater layoutInflater;
	/**
	 * Starts empty, so getCount is 0 before setList is called.
	 */
	private List<GameInfo> gamelist = new ArrayList<GameInfo>();

	public GameAdapter(Context context) {
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
	}

	/**
	 * A null list is ignored; otherwise the adapter keeps the caller's list itself, so later
	 * changes to it show after notifyDataSetChanged.
	 */
	public void setList(List<GameInfo> gamelist) {
		if (gamelist != null) {
			this.gamelist = gamelist;
		}
	}

	/**
	 * One listener serves every row; it reads the row position from the clicked view's tag.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A bad address or no app to open it is only logged, so the tap does nothing.
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(gamelist.get((Integer) v.getTag()).getUrl()));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public int getCount() {
		return gamelist.size();
	}

	@Override
	public Object getItem(int position) {
		return gamelist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.game_item, null);
			viewHolder = new ViewHolder();
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.picture);
			viewHolder.download = (ImageView) convertView.findViewById(R.id.download);
			viewHolder.gameName = (TextView) convertView.findViewById(R.id.game_name);
			viewHolder.introduce = (TextView) convertView.findViewById(R.id.introduce);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The position tag is set on every bind because recycled views move to other positions.
		viewHolder.download.setTag(position);
		viewHolder.download.setOnClickListener(onClickListener);
		GameInfo gameInfo = gamelist.get(position);
		viewHolder.gameName.setText(gameInfo.getName());
		viewHolder.introduce.setText(gameInfo.getSummary());

		final ImageView icon = viewHolder.icon;
		// The tag names the game the row shows now, so a late load for a game before stays out.
		icon.setTag(gameInfo);
		// The handler accepts only a GET_PIC_SUCCESS message with a bitmap, and only while the
		// icon's tag is still this same GameInfo object.
		Bitmap bitmap = PictureManager.getInstance().getBitmap(gameInfo.getIcon(), new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == FusionCode.GET_PIC_SUCCESS && msg.obj != null && icon.getTag() == gameInfo) {
					icon.setImageBitmap((Bitmap) msg.obj);
				}
			}
		});
		// Without the null drawable, a recycled row would keep showing the icon of the game it
		// held before until its own icon loads.
		if (bitmap != null) {
			icon.setImageBitmap(bitmap);
		} else {
			icon.setImageDrawable(null);
		}
		return convertView;
	}

	/**
	 * Holds the row's child views so findViewById runs only when a row is first inflated.
	 */
	static final class ViewHolder {
		ImageView icon;
		ImageView download;
		TextView gameName;
		TextView introduce;
	}
}
