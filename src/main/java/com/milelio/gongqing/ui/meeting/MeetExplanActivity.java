/*
 * Shows a help page built from text fetched from the server. onCreate sets up the WebView, then
 * shows a progress dialog and asks RequestManager for the help text, which is delivered to the
 * activity's handler. The handler closes the dialog. On a JSON reply it parses the text, wraps it
 * in the HTML template and loads it into the WebView; on a network error or timeout it only shows
 * a toast. initView must run before getData so the WebView exists when the reply arrives.
 */
package com.milelio.gongqing.ui.meeting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.milelio.gongqing.FusionCode;
import com.milelio.gongqing.R;
import com.milelio.gongqing.logic.RequestManager;
import com.milelio.gongqing.ui.base.BaseActivity;
import com.milelio.gongqing.util.ProgressDialogUtil;
import com.milelio.gongqing.util.ToastUtil;

public class MeetExplanActivity extends BaseActivity implements View.OnClickListener{
	private MeetExplanActivity context;
	
	private ImageView imgBack;
	private WebView webView;
	// "%@" is replaced with the help text returned by the server
	private String loadData = "<html><head><style type='text/css'>*{background-color: transparent!important;}img{max-width:300px!important;}</style></head><body>%@</body></html>";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meet_explan_info);
		context = this;
		initView();
		getData();
	}
	public void getData() {
		ProgressDialogUtil.getInstance().showProgressDialog(this, false);
		RequestManager.getInstance().sendHelptxtRequst(handler, false);
	}
	/**
	 * Runs on the thread that created the activity, so the WebView and toast calls below happen on
	 * the UI thread.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			// Closed before the switch, so the dialog goes away for every message code, including
			// ones not handled below.
			ProgressDialogUtil.getInstance().closeProgressDialog();
			super.handleMessage(msg);
			switch (msg.what) {
			case FusionCode.RETURN_JSONOBJECT:
				String result = RequestManager.getInstance().doGetHelpResult(msg.obj.toString());
				// A null or empty parse result leaves the WebView blank rather than loading the
				// bare template.
				if(!TextUtils.isEmpty(result)){
					loadData = loadData.replace("%@", result);
					// The base URL gives relative links and images in the help HTML a host to
					// resolve against.
					webView.loadDataWithBaseURL("http://api.meetingapp.example", loadData, "text/html", "utf-8",null);
				}
				break;
			case FusionCode.NETWORK_ERROR:
			case FusionCode.NETWORK_TIMEOUT_ERROR:
				ToastUtil.getInstance().showShotToast(getResources().getString(R.string.NETWORK_TIMEOUT));
				break;
			}
		};
	};
	private void initView() {
		imgBack = (ImageView) findViewById(R.id.back);
		imgBack.setOnClickListener(context);
		
		webView = (WebView) findViewById(R.id.webview);
		// Cache, form data and history are cleared so each opening starts without content from an
		// earlier page.
		webView.clearCache(true);
		webView.clearFormData();
		webView.clearHistory();
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setAllowFileAccess(true);
		webSettings.setLoadWithOverviewMode(true);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}
		
	}

}
