/*
 * Shows a TV program's detail on top of the news detail screen it extends, using the tvinfo layout
 * and doGetTvContenResult as the parser. The summary text and the picture URL come from the
 * "summary" and "bitmapUrl" extras. The picture is set either at once from getBitmap's return
 * value or later from its handler. The play button opens content.link in any app that handles
 * ACTION_VIEW, and all other clicks go to the parent's handler.
 */
package com.milelio.gongqing.ui.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.milelio.gongqing.FusionCode;
import com.milelio.gongqing.R;
import com.milelio.gongqing.bean.NewsContent;
import com.milelio.gongqing.logic.PictureManager;
import com.milelio.gongqing.logic.RequestManager;

/**
 * 电视节目详情：图片、简介、节目内容；播放按钮打开节目的链接
 */
public class TvInfoActivity extends NewsInfoActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These lookups need the views of the layout named by getLayoutId to exist once
		// super.onCreate returns.
		findViewById(R.id.paly_btn).setOnClickListener(this);
		((TextView) findViewById(R.id.summary)).setText(getIntent().getStringExtra("summary"));
		final ImageView image = (ImageView) findViewById(R.id.img);
		// The same ImageView is set by whichever path delivers a bitmap; a null return only means
		// the picture is left to the handler.
		Bitmap bitmap = PictureManager.getInstance().getBitmap(getIntent().getStringExtra("bitmapUrl"), new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Other message kinds, or a success with no bitmap, leave the image unchanged.
				if (msg.what == FusionCode.GET_PIC_SUCCESS && msg.obj != null) {
					image.setImageBitmap((Bitmap) msg.obj);
				}
			}
		});
		if (bitmap != null) {
			image.setImageBitmap(bitmap);
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.tvinfo;
	}

	@Override
	protected NewsContent parse(String result) {
		return RequestManager.getInstance().doGetTvContenResult(result);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.paly_btn) {
			// The parent fills in content after loading, so a tap before then, or a tap when there
			// is no link, does nothing.
			if (content != null && !TextUtils.isEmpty(content.link)) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(content.link)));
			}
		} else {
			super.onClick(v);
		}
	}
}
