/*
 * Builds a title-less dialog whose rows are created in onCreate from parallel arrays of labels and
 * icon resource ids. Each row's click sends an empty message to the caller's handler, with what
 * set to the row's index, and then dismisses the dialog. The caller therefore tells the choices
 * apart by msg.what.
 */
package com.milelio.gongqing.ui.myview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milelio.gongqing.R;

/**
 * 底部弹出的菜单，每个标签一行；点击一行把它的下标发给 handler 并关闭
 */
public class BottomMenuDialog extends Dialog {

	private Handler handler;
	private String[] labels;
	/**
	 * Must hold at least as many entries as labels, since row i reads icons[i].
	 */
	private int[] icons;

	public BottomMenuDialog(Context context, Handler handler, String[] labels, int[] icons) {
		super(context);
		this.handler = handler;
		this.labels = labels;
		this.icons = icons;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_bottom_menu);
		LinearLayout content = (LinearLayout) findViewById(R.id.linear_content);
		LayoutInflater inflater = LayoutInflater.from(getContext());
		for (int i = 0; i < labels.length; i++) {
			View item = inflater.inflate(R.layout.layout_bottom_menu_item, content, false);
			((ImageView) item.findViewById(R.id.image_menu_icon)).setImageResource(icons[i]);
			((TextView) item.findViewById(R.id.textview_menu_name)).setText(labels[i]);
			// Copied into a final local so each listener keeps its own row index; with labels
			// {"A","B"}, tapping the second row sends what = 1.
			final int index = i;
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					handler.sendEmptyMessage(index);
					dismiss();
				}
			});
			content.addView(item);
		}
	}
}
