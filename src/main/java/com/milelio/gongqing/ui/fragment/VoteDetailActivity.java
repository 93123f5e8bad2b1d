/*
 * Shows one vote item's detail screen, fed either by content passed in the launching Intent or by
 * a network request. onCreate reads the Intent in initdata, finds the views in initview, and calls
 * setview at once when the "type" extra is 0. For any other type, initdata sends a vote-detail
 * request whose reply arrives on dataHandler, which parses it into newsContent and then calls
 * setview. msgHandler is registered with the WeiBoLogic singleton for as long as the screen
 * exists, and onResponse turns Sina Weibo share results into toasts.
 */
package com.milelio.gongqing.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.milelio.gongqing.FusionCode;
import com.milelio.gongqing.R;
import com.milelio.gongqing.bean.NewsContent;
import com.milelio.gongqing.logic.RequestManager;
import com.milelio.gongqing.ui.base.BaseActivity;
import com.milelio.gongqing.ui.myview.BottomMenuDialog;
import com.milelio.gongqing.util.ProgressDialogUtil;
import com.milelio.gongqing.util.SinaShareUtil;
import com.milelio.gongqing.util.ToastUtil;
import com.milelio.gongqing.view.TouchView;
import com.milelio.share.logic.WeiBoLogic;
import com.milelio.share.renren.RenrenManager;
import com.milelio.share.tt.TengXunWeibo;
import com.milelio.share.util.Util;
import com.renn.rennsdk.RennExecutor;
import com.renn.rennsdk.RennResponse;
import com.renn.rennsdk.param.PutFeedParam;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;

public class VoteDetailActivity extends BaseActivity  implements View.OnClickListener,
IWeiboHandler.Response {
	private WebView webView;
	/**
	 * HTML wrapper for the WebView: it forces transparent backgrounds and caps images at 300px
	 * wide, and setview replaces the %@ placeholder with the body and writes the result back into
	 * this field.
	 */
	private String loadData = "<html><head><style type='text/css'>*{background-color: transparent!important;}"
			+ "img{max-width:300px!important;}</style></head><body>%@</body></html>";
	private ImageView imgBack;
	private Button back;
	private Button share;
	private TextView title;
	/**
	 * Parsed reply; it stays null until dataHandler gets RETURN_JSONOBJECT, so the type-1 branch
	 * of setview and renrenShare both need it set first.
	 */
	private NewsContent newsContent;
	private TextView publish_date;
	private TextView author;
	private TextView publish_unit;
	private String sharemessage;
	
	private TextView txtTitle;
	private BottomMenuDialog bottomMenuDialog;
	
	private static final String TAG = "NewsInfoActivity";
	private TextView txtDesc;
	/**
	 * vote_id and item_id are read only when type is not 0, and are sent with the detail request.
	 */
	private int vote_id;
	private int item_id;
	
	// 用于判断显示的内容，及决定显示不同的UI
	//1:新闻内容
	//0：投票详情
	private int type ; 
	private String titleStr;
	private String content;
	
	/**
	 * Built after the views are found; initShareApi receives this activity, which implements
	 * IWeiboHandler.Response, so Sina share results come back to onResponse.
	 */
	private SinaShareUtil shareUtil;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView( R.layout.vote_detail_info );
		txtDesc=(TextView)findViewById(R.id.desc);
		initdata();
		// txtDesc is found before initdata, the other views in initview after it. They are read
		// only in setview: at once for passed content, otherwise when dataHandler gets the reply.
		initview();
		if ( type == 0 ) {
			setview();
		}
		
		// 分享初始化
		shareUtil = new SinaShareUtil(this);
		// 初始化分享api
		shareUtil.initShareApi(savedInstanceState, this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	public void onResponse(BaseResponse baseResponse) {
		Util.LOG("=================>onResponse", "onResponse" + baseResponse.errCode);
		// Codes 0, 1 and 2 match the success, cancel and failure comments below; any other code
		// shows nothing, and only the failure toast adds errMsg.
		switch (baseResponse.errCode) {
		case 0:
			// 成功
			Toast.makeText(VoteDetailActivity.this, "\u5206\u4eab\u6210\u529f", Toast.LENGTH_LONG)
					.show();
			break;
		case 1:
			// 取消
			Toast.makeText(VoteDetailActivity.this, "\u53d6\u6d88\u5206\u4eab", Toast.LENGTH_LONG)
					.show();
			break;
		case 2:
			// 失败
			Toast.makeText(VoteDetailActivity.this,
					"\u5206\u4eab\u5931\u8d25" + "Error Message: " + baseResponse.errMsg, Toast.LENGTH_LONG)
					.show();
			break;
		}
	}
	private void initdata() {

		// getExtras() must not be null; a missing "type" reads as 0 through Bundle.getInt, which
		// takes the passed-content path.
		type = getIntent().getExtras().getInt("type");
		if ( type == 0 ) {//直接传递过来的内容
			content = getIntent().getExtras().getString("content");
			// Passed content needs no request; onCreate shows it once the views are found.
			return;
		}else{
			vote_id = getIntent().getExtras().getInt("vote_id");
			item_id = getIntent().getExtras().getInt("item_id");
			titleStr = getIntent().getExtras().getString("title");
		}
		// This dialog is closed only in dataHandler, on a parsed reply or a network error; any
		// other message code leaves it open.
		ProgressDialogUtil.getInstance().showProgressDialog(this,true);
		// Only an item's detail is asked for; passed content returned above.
		RequestManager.getInstance().sendVoteDetailContenRequst(dataHandler,false,vote_id,item_id,FusionCode.OPT_VOTE_DETAIL);
	}

	private void initview() {
		txtTitle = (TextView) findViewById(R.id.vote_detail_info_title);
		imgBack=(ImageView)findViewById(R.id.vote_detail_info_back);
		
		imgBack.setOnClickListener(this);
		// The handler is registered here and removed in onDestroy, so WeiBoLogic posts share
		// events to this screen only while it exists.
		WeiBoLogic.getInstance().registerHandler(msgHandler);
		WeiBoLogic.getInstance().setContext(this);
		back = (Button) findViewById(R.id.back);
		share = (Button) findViewById(R.id.share);
		title = (TextView) findViewById(R.id.title);
		publish_date = (TextView) findViewById(R.id.publish_date);
		author = (TextView) findViewById(R.id.author);
		publish_unit = (TextView) findViewById(R.id.publish_unit);

		webView = (WebView) findViewById(R.id.webview);
		webView.setOnTouchListener(new TouchView(this));
		// Cache, form data and history are cleared so no earlier page state shows in this WebView.
		webView.clearCache(true);
		webView.clearFormData();
		webView.clearHistory();

		back.setOnClickListener(this);
		share.setOnClickListener(this);
		// The share button is hidden, which is why onClick has no case for it.
		share.setVisibility(View.GONE);
	}

	private void setview() {
		// Only type 1 reads newsContent; every other type, 0 included, uses the passed content
		// string.
		if ( type == 1 ) {
			title.setText(titleStr);
			txtTitle.setText(newsContent.title);
			// loadData
			loadData = loadData.replace("%@", newsContent.content);
			webView.getSettings().setDefaultTextEncodingName("utf-8");
			webView.loadDataWithBaseURL("http://api.youthportal.example", loadData, "text/html", "utf-8", null);
			txtDesc.setVisibility(View.GONE);
		}else{
			txtTitle.setText("\u6295\u7968\u8be6\u60c5");
			// loadData
			loadData = loadData.replace("%@", content);
			webView.getSettings().setDefaultTextEncodingName("utf-8");
			webView.loadDataWithBaseURL("http://api.youthportal.example", loadData, "text/html", "utf-8", null);
			// The HTML is loaded, but the WebView is then hidden and the same content is shown as
			// plain text in txtDesc.
			webView.setVisibility(View.GONE);
			txtDesc.setText(content);
			txtDesc.setVisibility(View.VISIBLE);
		}
	}

	private Handler dataHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case FusionCode.RETURN_JSONOBJECT:
				// The reply is parsed from msg.obj's string form, and setview runs before the
				// dialog closes.
				newsContent = RequestManager.getInstance().doGetVoteDetailContenResult(msg.obj.toString());
				setview();
				ProgressDialogUtil.getInstance().closeProgressDialog();
				break;
			// Both error codes close the dialog and show the same timeout text.
			case FusionCode.NETWORK_ERROR:
			case FusionCode.NETWORK_TIMEOUT_ERROR:
				ProgressDialogUtil.getInstance().closeProgressDialog();
				ToastUtil.getInstance().showShotToast(
						getResources().getString(R.string.NETWORK_TIMEOUT));
				break;
			}
		}
	};

	private Handler msgHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			Object object = msg.obj;
			switch (msg.what) {
			case 4:
				Log.e("TAG", "----------->4");
				break;
			case 2:
				Log.e("TAG", "----------->2");
				break;
			case 1:
				// For what 1, obj must be an Integer; only tag 2 acts, uploading sharemessage to
				// Tencent Weibo with WeiBoLogic's listeners, and other tags are ignored.
				int tag = (Integer) object;
				switch (tag) {
				case 2:
					// 响应腾讯微博
					TengXunWeibo.getInstance().uploadMessage(
							VoteDetailActivity.this, sharemessage,
							WeiBoLogic.getInstance().tt_send_listener,
							WeiBoLogic.getInstance().tengxun_listener, null, 0);
					break;
				}
				break;
			// what 3 reports a finished share with a toast; what 4 and 2 are only logged.
			case 3:
				ToastUtil.getInstance().showShotToast("\u5206\u4eab\u6210\u529f\uff01");
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		WeiBoLogic.getInstance().removeHandler();
	}

	/**
	 * Posts a Renren feed with a fixed title and message, sharemessage as the description and
	 * newsContent.link as the target, so it needs a received reply; the callback toasts success or
	 * the error message.
	 */
	private void renrenShare() {
		PutFeedParam param = new PutFeedParam();
		param.setTitle("\u6c5f\u82cf\u9752\u5e74\u835f");
		param.setMessage("\u6c5f\u82cf\u9752\u5e74\u835f");
		param.setDescription(sharemessage);
		param.setTargetUrl(newsContent.link);
		RenrenManager.getInstance(this).share(param,
				new RennExecutor.CallBack() {

					@Override
					public void onSuccess(RennResponse response) {
						ToastUtil.getInstance().showShotToast("\u5206\u4eab\u6210\u529f\uff01");
					}

					@Override
					public void onFailed(String errorCode, String errorMessage) {
						Log.d(TAG, "onFailed errorMessage : " + errorMessage);
						ToastUtil.getInstance().showShotToast(errorMessage);
					}

				});
	}

	@Override
	public void onClick(View v) {
		// The back button and the back image both just finish the activity.
		switch (v.getId()) {
		case R.id.back:
			// 返回
			finish();
			break;
		case R.id.vote_detail_info_back:
			// 返回
			finish();
			break;
		default:
			break;
		}
	}

}
