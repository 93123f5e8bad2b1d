/*
 * Lets the user change their password. The submit icon sends the current, new and confirmation
 * entries, together with the stored user id, as a "Task/resetpwd" request. The handler receives
 * the outcome, always closes the progress dialog opened at submit, and either returns RESULT_OK to
 * the caller or shows a network toast.
 */
package com.milelio.gongqing.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.milelio.gongqing.FusionCode;
import com.milelio.gongqing.R;
import com.milelio.gongqing.bean.Task;
import com.milelio.gongqing.logic.RequestManager;
import com.milelio.gongqing.logic.requestimp.TaskChangePsdRequest;
import com.milelio.gongqing.ui.base.BaseActivity;
import com.milelio.gongqing.ui.fragment.PersonMsg;
import com.milelio.gongqing.util.ProgressDialogUtil;
import com.milelio.gongqing.util.ToastUtil;

public class ChangePsd extends BaseActivity implements View.OnClickListener {
	// 视图部分
	private ChangePsd context;
	private ImageView imageView_edite, imageView_back;
	private EditText editText_init, editText_newpsd, editText_ensurepsd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_changepsd);
		
		initApp();
		initView();		
	}
	
	private void initApp() {
		context = this;
	}
	
	private void initView() {
		//右上角提交按钮
		imageView_edite = (ImageView) findViewById(R.id.imageView_edite);
		//左上角返回按钮
		imageView_back = (ImageView) findViewById(R.id.imageView_back);
		editText_init = (EditText) findViewById(R.id.editText_init);
		editText_newpsd = (EditText) findViewById(R.id.editText_newpsd);
		editText_ensurepsd = (EditText) findViewById(R.id.editText_ensurepsd);
		
		imageView_edite.setOnClickListener(this);
		imageView_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView_back:
			finish();
			break;
			
		case R.id.imageView_edite:
			// Only null fields or null text are rejected. Empty strings pass this check and are
			// sent as they are.
			if(editText_init!=null && editText_init.getText()!=null
					&& editText_newpsd!=null && editText_newpsd.getText()!=null
					&& editText_ensurepsd!=null && editText_ensurepsd.getText()!=null) {
				// The dialog stays up until the handler receives a message.
				ProgressDialogUtil.getInstance().showProgressDialog(context,false);
				TaskChangePsdRequest taskChangePsdRequest = new TaskChangePsdRequest();
				taskChangePsdRequest.setUrl("Task/resetpwd");
				taskChangePsdRequest.setHandler(handler);
				//获取用户信息
				SharedPreferences sp = context.getSharedPreferences("task_login", MODE_PRIVATE);
				String uid = sp.getString("id", "");
				if(editText_init!=null && editText_newpsd!=null && editText_ensurepsd!=null)
					taskChangePsdRequest.doJSONRequest(false, new String[]{uid,editText_init.getText().toString(),editText_newpsd.getText().toString(),
							editText_ensurepsd.getText().toString()});
			}
			break;

		default:
			break;
		}
	}
	
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			ProgressDialogUtil.getInstance().closeProgressDialog();
			super.handleMessage(msg);
				switch (msg.what) {
				case FusionCode.RETURN_JSONOBJECT:
					// If the result does not parse, the dialog is closed but the screen stays open
					// and shows no message.
					Task userBean = RequestManager.getInstance().doGetTaskResult(msg.obj.toString());
					if (userBean != null) {
						Log.i("task...", userBean.toString());
						// setResult only attaches this intent as result data; PersonMsg is not
						// started from here.
						Intent intent = new Intent(context,
								PersonMsg.class);
						setResult(RESULT_OK, intent);
						finish();
					}
					break;
				// Both network error codes show the same timeout text. Any other message code only
				// closes the dialog.
				case FusionCode.NETWORK_ERROR:
				case FusionCode.NETWORK_TIMEOUT_ERROR:
					ToastUtil.getInstance().showShotToast(context.getResources().getString(
							R.string.NETWORK_TIMEOUT));
					break;

				}

		};
	};
	
}
