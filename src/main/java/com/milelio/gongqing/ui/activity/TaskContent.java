/*
 * Shows the details of one task and lets the user accept it. onCreate reads the "task_id" and
 * "is_accept" extras. It then requests "Task/getdetail", and taskContentHandler inserts the
 * returned HTML into a template and loads it into the WebView. The receive button sends
 * "Task/accept" only while is_accept is "0". receiveHandler finishes with RESULT_OK once the
 * response reports the task accepted. When is_accept is already "1", the button just returns to
 * the caller. The page-change callbacks are empty.
 */
package com.milelio.gongqing.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;

import com.milelio.gongqing.FusionCode;
import com.milelio.gongqing.R;
import com.milelio.gongqing.bean.TaskContentBean;
import com.milelio.gongqing.logic.RequestManager;
import com.milelio.gongqing.logic.requestimp.TaskContentRequest;
import com.milelio.gongqing.ui.HomeActivity;
import com.milelio.gongqing.ui.base.BaseActivity;
import com.milelio.gongqing.util.ProgressDialogUtil;
import com.milelio.gongqing.util.ToastUtil;
import com.sina.weibo.sdk.utils.LogUtil;

public class TaskContent extends BaseActivity implements View.OnClickListener,ViewPager.OnPageChangeListener {

	private TaskContent context;
	// 视图部分
	private ImageView imageView_back;// 返回
	// 用到的webview
	private WebView webView;
	private Button button_receive;
	// 任务id
	private String task_id;
	/**
	 * The acceptance flag as a string, "0" or "1". It is read from the extras in initView and
	 * compared with equals, so the extra must be present.
	 */
	private String isAccept;
	/**
	 * HTML wrapper whose "%@" placeholder receives the task content. Its CSS makes backgrounds
	 * transparent and caps image width at 300px.
	 */
	private String loadData = "<html><head><style type='text/css'>*{background-color: transparent!important;}img{max-width:300px!important;}</style></head><body>%@</body></html>";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_taskcontent);
		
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
		button_receive = (Button) findViewById(R.id.button_receive);
		// 获取bundle
		Bundle bundle = getIntent().getExtras();
		// Assumes the launching intent carries extras; getExtras is dereferenced directly.
		task_id = bundle.getString("task_id");
		isAccept = bundle.getString("is_accept");
		//判断是否已接收
		if(isAccept.equals("1")) 
			button_receive.setText("已接收");
		
		button_receive.setOnClickListener(this);

		webView = (WebView) findViewById(R.id.webview);
		/**清除webview缓存**/
		webView.clearCache(true);
		webView.clearFormData();
		webView.clearHistory();
	}

	/**
	 * 获取任务详细内容
	 */
	private void getData() {
		// Reads task_id again into a local that shadows the field; both hold the same extra.
		Bundle bundle = getIntent().getExtras();
		String task_id = bundle.getString("task_id");
		ProgressDialogUtil.getInstance().showProgressDialog(context,false);
		TaskContentRequest taskContentRequest = new TaskContentRequest();
		taskContentRequest.setUrl("Task/getdetail");
		taskContentRequest.setHandler(taskContentHandler);
		//获取用户信息
		SharedPreferences sp = context.getSharedPreferences("task_login", MODE_PRIVATE);
		String uid = sp.getString("id", "");
		// The values are passed by position: user id, then task id.
		taskContentRequest.doJSONRequest(false, new String[]{ uid, task_id });
	}

	/**
	 * The empty bodies exist only to satisfy ViewPager.OnPageChangeListener.
	 */
	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回首页
		case R.id.imageView_back:
			// setResult only returns RESULT_OK with this intent as data; HomeActivity is not
			// started here.
			Intent intent = new Intent(context, HomeActivity.class);
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.button_receive:
			//判断是否已经接收，如果为0未接收
			if(isAccept.equals("0")) {
				//接收任务
				ProgressDialogUtil.getInstance().showProgressDialog(context,false);
				TaskContentRequest taskContentRequest = new TaskContentRequest();
				taskContentRequest.setUrl("Task/accept");
				taskContentRequest.setHandler(receiveHandler);
				//获取用户信息
				SharedPreferences sp = context.getSharedPreferences("task_login", MODE_PRIVATE);
				String uid = sp.getString("id", "");
				taskContentRequest.doJSONRequest(false, new String[]{ uid, task_id });
			}
			//如果已经接收
			if(isAccept.equals("1")) {
				Intent intent2 = new Intent(context, HomeActivity.class);
				setResult(RESULT_OK, intent2);
				finish();
			}
			break;

		}

	}

	// 获取任务内容handler
	private Handler taskContentHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			ProgressDialogUtil.getInstance().closeProgressDialog();
			super.handleMessage(msg);
			switch (msg.what) {
			case FusionCode.RETURN_JSONOBJECT:
				TaskContentBean taskContentBean = RequestManager.getInstance().doGetTaskContentResult(msg.obj.toString());
				if (taskContentBean != null) {
					String content = taskContentBean.content;
					LogUtil.i("==========================content",content);
					// The content replaces the placeholder, and the field keeps the filled page.
					loadData = loadData.replace("%@", content);
					webView.getSettings().setDefaultTextEncodingName("utf-8");
					// Loaded with a base URL so that relative links and image paths in the content
					// resolve against it. The history URL is null.
					webView.loadDataWithBaseURL("http://api.youth-portal.example", loadData, "text/html", "utf-8", null);
				}
				break;
			case FusionCode.NETWORK_ERROR:
			case FusionCode.NETWORK_TIMEOUT_ERROR:
				ToastUtil.getInstance().showShotToast(context.getResources().getString(
						R.string.NETWORK_TIMEOUT));
				break;

			}

		};
	};
	
	// 接收任务handler
	private Handler receiveHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			ProgressDialogUtil.getInstance().closeProgressDialog();
			super.handleMessage(msg);
			switch (msg.what) {
			case FusionCode.RETURN_JSONOBJECT:
				// The accept response goes through the same detail parser; only its is_accept
				// value is used.
				TaskContentBean taskContentBean = RequestManager.getInstance().doGetTaskContentResult(msg.obj.toString());
				Log.i("mag.obj_____________", msg.obj.toString());
				if (taskContentBean != null) {
					Log.i("taskcontentBean.is_accept", taskContentBean.is_accept);
					// Any value other than "1" closes the dialog but leaves the screen open with
					// no message.
					if(taskContentBean.is_accept.equals("1")){
						ToastUtil.getInstance().showShotToast("接收成功");
						button_receive.setText("已接收");
						Intent intent = new Intent(context, HomeActivity.class);
						setResult(RESULT_OK, intent);
						finish();
					}
				}
				break;
			// Both network error codes show the same timeout toast.
			case FusionCode.NETWORK_ERROR:
			case FusionCode.NETWORK_TIMEOUT_ERROR:
				ToastUtil.getInstance().showShotToast(context.getResources().getString(
						R.string.NETWORK_TIMEOUT));
				break;

			}

		};
	};
	
}
