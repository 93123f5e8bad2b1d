/*
 * Detail screen: onCreate picks a content request by whether a column type was passed, and the
 * handler parses the answer, fills the title, date and unit views that exist and loads the HTML
 * body into the WebView. Subclasses change only getLayoutId and parse, so the request and display
 * path is shared.
 */
package com.milelio.gongqing.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.milelio.gongqing.FusionCode;
import com.milelio.gongqing.R;
import com.milelio.gongqing.bean.NewsContent;
import com.milelio.gongqing.logic.RequestManager;
import com.milelio.gongqing.ui.base.BaseActivity;
import com.milelio.gongqing.util.ProgressDialogUtil;
import com.milelio.gongqing.util.ToastUtil;

/**
 * 新闻详情。栏目列表传入 currentColumnType，按栏目类型取内容；首页没有栏目类型，按 type 取首页内容。
 * 电视、开心一刻的详情在它的基础上换布局和解析
 */
public class NewsInfoActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * The HTML body replaces "%@"; the style makes every background transparent and caps images at
	 * 300 pixels wide.
	 */
	private String loadData = "<html><head><style type='text/css'>*{background-color: transparent!important;}img{max-width:300px!important;}</style></head><body>%@</body></html>";
	protected NewsContent content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId());
		((Button) findViewById(R.id.back)).setOnClickListener(this);
		// Without an "id" extra the request is sent with 0.
		int id = getIntent().getIntExtra("id", 0);
		String columnType = getIntent().getStringExtra("currentColumnType");
		ProgressDialogUtil.getInstance().showProgressDialog(this, true);
		// No column type means the screen was opened from the home list, so the index content
		// request is used with the "type" extra, 0 if absent.
		if (columnType == null) {
			RequestManager.getInstance().sendIndexNewsContenRequst(handler, false, id,
					FusionCode.OPT_GETGETCONTENT, getIntent().getIntExtra("type", 0));
		} else {
			RequestManager.getInstance().sendNewsContenRequst(handler, false, id, getContentApi(columnType));
		}
	}

	/**
	 * Called by onCreate before any view is looked up, so an override decides which views exist.
	 */
	protected int getLayoutId() {
		return R.layout.newsinfo;
	}

	protected NewsContent parse(String result) {
		return RequestManager.getInstance().doGetNewsContenResult(result);
	}

	/** 布局中有这个控件时才显示 */
	private void show(int id, String text) {
		TextView view = (TextView) findViewById(id);
		if (view != null) {
			view.setText(text);
		}
	}

	/** 栏目类型对应的详情接口：图片、信息、视频栏目各有接口，其余为新闻 */
	private String getContentApi(String columnType) {
		// Only the prefix counts: "videolist" picks the video api, and any type not starting with
		// image, info or video gets the news api.
		if (columnType.startsWith("image")) {
			return FusionCode.OPT_GET_IMAGE_LIST_CONTENT;
		} else if (columnType.startsWith("info")) {
			return FusionCode.OPT_GET_INFO_LIST_CONTENT;
		} else if (columnType.startsWith("video")) {
			return FusionCode.OPT_GET_VIDEO_LIST_CONTENT;
		}
		return FusionCode.OPT_GET_NEW_LIST_CONTENT;
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ProgressDialogUtil.getInstance().closeProgressDialog();
			switch (msg.what) {
			case FusionCode.RETURN_JSONOBJECT:
				content = parse(msg.obj.toString());
				show(R.id.title, content.title);
				show(R.id.publish_date, content.publish_date);
				show(R.id.publish_unit, content.publish_unit);
				// With no content the WebView is left empty and only the text views are filled.
				if (content.content != null) {
					((WebView) findViewById(R.id.webview)).loadDataWithBaseURL(FusionCode.WEBVIEW_BASE_URL,
							loadData.replace("%@", content.content), "text/html", "utf-8", null);
				}
				break;
			case FusionCode.NETWORK_ERROR:
			case FusionCode.NETWORK_TIMEOUT_ERROR:
				ToastUtil.getInstance().showShotToast(getResources().getString(R.string.NETWORK_TIMEOUT));
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back) {
			finish();
		}
	}
}
