/*
 * Calls OnTitleGone.onGone on every move event while a listener is set, so it fires many times per
 * swipe. It always returns false, so the view still handles the touch.
 */
package com.milelio.gongqing.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

/**
 * 监听网页的滑动，滑动时通知标题栏隐藏；不消费触摸事件
 */
public class TouchView implements View.OnTouchListener {

	public interface OnTitleGone {
		void onGone();
	}

	private OnTitleGone listener;

	public TouchView(Context context) {
	}

	public void setListener(OnTitleGone listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_MOVE && listener != null) {
			listener.onGone();
		}
		return false;
	}
}
