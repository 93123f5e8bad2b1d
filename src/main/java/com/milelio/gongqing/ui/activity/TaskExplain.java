/*
 * Shows the task help text. onCreate clears the WebView and then sends a "Task/helptxt" request
 * with no parameters. texHandler closes the progress dialog, inserts the returned text into an
 * HTML template and loads it into the WebView. On a network error it shows a timeout toast
 * instead. The back icon just finishes the activity.
 */
package com.milelio.gongqing.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.milelio.gongqing.FusionCode;
import com.milelio.gongqing.R;
import com.milelio.gongqing.logic.RequestManager;
import com.milelio.gongqing.logic.requestimp.TaskExplainRequest;
import com.milelio.gongqing.ui.base.BaseActivity;
import com.milelio.gongqing.util.ProgressDialogUtil;
import com.milelio.gongqing.util.ToastUtil;
import com.sina.weibo.sdk.utils.LogUtil;

public class TaskExplain extends BaseActivity implements View.OnClickListener {
	private TaskExplain context;
	//视图部分
	private ImageView imageView_back;//返回
	//用到的webview
	private WebView webView;
	/**
	 * HTML wrapper whose "%@" placeholder receives the help text. Its CSS makes backgrounds
	 * transparent and caps image width at 300px.
	 */
	private String loadData = "<html><head><style type='text/css'>*{background-color: transparent!important;}img{max-width:300px!important;}</style></head><body>%@</body></html>";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_taskexplain);
		
		initView();
		getData();
	}
	
	/**
	 * 初始化视图
	 */
	private void initView() {
		context = this;
		imageView_back = (ImageView) findViewById(R.id.imageView_back);
		imageView_back.setOnClickListener(this);
		
		webView = (WebView) findViewById(R.id.webview);
		/**清除webview缓存**/
		webView.clearCache(true);
		webView.clearFormData();
		webView.clearHistory();
	}

	/**
	 * 获取任务说明数据
	 */
	private void getData() {
		ProgressDialogUtil.getInstance().showProgressDialog(context,false);
		TaskExplainRequest taskExplainRequest = new TaskExplainRequest();
		taskExplainRequest.setUrl("Task/helptxt");
		taskExplainRequest.setHandler(texHandler);
		// The request carries an empty parameter array because the help text needs no user or task
		// id.
		taskExplainRequest.doJSONRequest(false, new String[]{});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.imageView_back:
			finish();
			break;

		}
	}
	
	// 获取任务说明handler
	private Handler texHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			ProgressDialogUtil.getInstance().closeProgressDialog();
			super.handleMessage(msg);
			switch (msg.what) {
			case FusionCode.RETURN_JSONOBJECT:
				String content = RequestManager.getInstance().doGetTaskExplainResult(msg.obj.toString());
				// Null or empty content leaves the WebView blank; the dialog has already been
				// closed above.
				if (content!=null && !content.equals("")) {
					LogUtil.i("==========================content",content);
					loadData = loadData.replace("%@", content);
					webView.getSettings().setDefaultTextEncodingName("utf-8");
					// Loaded with a base URL so that relative links and image paths in the text
					// resolve against it.
					webView.loadDataWithBaseURL("http://api.youth-portal.example", loadData, "text/html", "utf-8", null);
				}
				break;
			case FusionCode.NETWORK_ERROR:
			// Both network error codes share one timeout message. Other message codes only close
			// the dialog.
			case FusionCode.NETWORK_TIMEOUT_ERROR:
				ToastUtil.getInstance().showShotToast(context.getResources().getString(
						R.string.NETWORK_TIMEOUT));
				break;

			}

		};
	};
}
