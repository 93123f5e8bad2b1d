package com.milelio.gongqing.ui.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.milelio.gongqing.FusionCode;
import com.milelio.gongqing.R;
import com.milelio.gongqing.bean.NewsContent;
import com.milelio.gongqing.logic.PictureManager;
import com.milelio.gongqing.logic.RequestManager;
import com.milelio.gongqing.ui.base.BaseActivity;
import com.milelio.gongqing.util.ProgressDialogUtil;
import com.milelio.gongqing.util.ToastUtil;

/**
 * 电视节目详情：图片、简介、节目内容；播放按钮打开节目的链接
 */
public class TvInfoActivity extends BaseActivity implements View.OnClickListener {

	private String loadData = "<html><head><style type='text/css'>*{background-color: transparent!important;}img{max-width:300px!important;}</style></head><body>%@</body></html>";
	private NewsContent content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId());
		((Button) findViewById(R.id.back)).setOnClickListener(this);
		View play = findViewById(R.id.paly_btn);
		if (play != null) {
			play.setOnClickListener(this);
		}
		TextView summary = (TextView) findViewById(R.id.summary);
		if (summary != null) {
			summary.setText(getIntent().getStringExtra("summary"));
		}
		final ImageView image = (ImageView) findViewById(R.id.img);
		if (image != null) {
			Bitmap bitmap = PictureManager.getInstance().getBitmap(getIntent().getStringExtra("bitmapUrl"), new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 600 && msg.obj != null) {
						image.setImageBitmap((Bitmap) msg.obj);
					}
				}
			});
			if (bitmap != null) {
				image.setImageBitmap(bitmap);
			}
		}
		ProgressDialogUtil.getInstance().showProgressDialog(this, true);
		RequestManager.getInstance().sendNewsContenRequst(handler, false, getIntent().getIntExtra("id", 0),
				NewsInfoActivity.getContentApi(getIntent().getStringExtra("currentColumnType")));
	}

	protected int getLayoutId() {
		return R.layout.tvinfo;
	}

	protected NewsContent parse(String result) {
		return RequestManager.getInstance().doGetTvContenResult(result);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ProgressDialogUtil.getInstance().closeProgressDialog();
			switch (msg.what) {
			case 300:
				content = parse(msg.obj.toString());
				((TextView) findViewById(R.id.title)).setText(content.title);
				TextView date = (TextView) findViewById(R.id.publish_date);
				if (date != null) {
					date.setText(content.publish_date);
				}
				if (content.content != null) {
					((WebView) findViewById(R.id.webview)).loadDataWithBaseURL(FusionCode.WEBVIEW_BASE_URL,
							loadData.replace("%@", content.content), "text/html", "utf-8", null);
				}
				break;
			case 500:
			case 520:
				ToastUtil.getInstance().showShotToast(getResources().getString(R.string.NETWORK_TIMEOUT));
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.paly_btn:
			if (content != null && !TextUtils.isEmpty(content.link)) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(content.link)));
			}
			break;
		}
	}
}
