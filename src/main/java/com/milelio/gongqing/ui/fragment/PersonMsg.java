/*
 * Shows and edits the signed-in user's profile. On creation it reads the login id saved in the
 * "task_login" preferences and sends a Task/getuser request. The reply goes to perHandler, which
 * fills eleven edit fields, stores the server flag, sets a JPush alias and may clear is_finish.
 * The edit icon checks the fields and sends Task/edituser; its reply goes to handler, which stores
 * flag "1", refills the fields and finishes with RESULT_OK. The back icon, the back key and a
 * return from ChangePsd while is_finish holds also finish with an intent aimed at HomeActivity.
 */
package com.milelio.gongqing.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.milelio.gongqing.FusionCode;
import com.milelio.gongqing.R;
import com.milelio.gongqing.bean.Task;
import com.milelio.gongqing.logic.RequestManager;
import com.milelio.gongqing.logic.requestimp.TaskPersonMsgRequest;
import com.milelio.gongqing.ui.HomeActivity;
import com.milelio.gongqing.ui.activity.ChangePsd;
import com.milelio.gongqing.ui.base.BaseActivity;
import com.milelio.gongqing.util.ProgressDialogUtil;
import com.milelio.gongqing.util.ToastUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PersonMsg extends BaseActivity implements View.OnClickListener {
	private ImageView imageView_back, imageView_edit;
	/**
	 * Fields map in order to name, unit, position, phone, qq, weixin, tqq, weibo, renren, tieba
	 * and tianya; only the first six must be filled before a save is sent.
	 */
	private EditText editText1, editText2, editText3, editText4, editText5;
	private EditText editText6, editText7, editText8, editText9, editText10,
			editText11;
	private Button button_changepsd;
	private PersonMsg context;
	/**
	 * Cached copies of the last profile returned by the server; either handler overwrites all
	 * eleven before copying them into the edit fields.
	 */
	private String username = "";
	private String unit = "";
	private String position = "";
	private String telphone = "";
	private String qq = "";
	private String weixin = "";
	private String tqq = "";
	private String weibo = "";
	private String renren = "";
	private String tieba = "";
	private String tianya = "";
	/**
	 * Starts true and only perHandler can clear it; nothing in this class sets it back to true.
	 */
	private boolean is_finish = true;//判断是否完善了信息

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_personmsg);
		initView();
	}

	private void initView() {
		// The handlers read context when a reply arrives, so it must be set before any request is
		// sent.
		context = this;
		imageView_back = (ImageView) findViewById(R.id.imageView_back);
		imageView_edit = (ImageView) findViewById(R.id.imageView_edite);
		// 查找编辑框
		editText1 = (EditText) findViewById(R.id.editText1);
		editText2 = (EditText) findViewById(R.id.editText2);
		editText3 = (EditText) findViewById(R.id.editText3);
		editText4 = (EditText) findViewById(R.id.editText4);
		editText5 = (EditText) findViewById(R.id.editText5);
		editText6 = (EditText) findViewById(R.id.editText6);
		editText7 = (EditText) findViewById(R.id.editText7);
		editText8 = (EditText) findViewById(R.id.editText8);
		editText9 = (EditText) findViewById(R.id.editText9);
		editText10 = (EditText) findViewById(R.id.editText10);
		editText11 = (EditText) findViewById(R.id.editText11);

		button_changepsd = (Button) findViewById(R.id.button_changepsd);
		button_changepsd.setOnClickListener(this);
		imageView_back.setOnClickListener(this);
		imageView_edit.setOnClickListener(this);
		imageView_edit.setImageResource(R.drawable.edit);
		//每次开始时都发送一次请求
		if (editText1 != null && editText2 != null && editText3 != null
				&& editText4 != null && editText5 != null) {
			// The fetch is sent only when the first five fields were found; the other six are not
			// checked here.
			ProgressDialogUtil.getInstance()
					.showProgressDialog(context, false);
			TaskPersonMsgRequest taskPersonMsgRequest = new TaskPersonMsgRequest();
			taskPersonMsgRequest.setUrl("Task/getuser");
			taskPersonMsgRequest.setHandler(perHandler);
			SharedPreferences sPreferences = context.getSharedPreferences(
					"task_login", Activity.MODE_PRIVATE);
			// Falls back to "" when no login id was saved, and the request is still sent with it.
			String id = sPreferences.getString("id", "");
			Log.i("id", id);
			taskPersonMsgRequest.doJSONRequest(false, id);
		}

	}
	//手机号码的正则验证，判断是否为正确的手机号码
	private boolean PhoneFormat(String tel) {
		// Matches exactly eleven digits starting with 1: "13800000000" passes, while the ten-digit
		// "1380000000" and "+8613800000000" fail.
		Pattern p = Pattern.compile("^1\\d{10}$");
		Matcher mc = p.matcher(tel);
		return mc.matches();
	}
//修改密码返回后，若信息已完善则跳转到主页
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("is_finish", is_finish + "==========");
		// Code 1000 is the one used to launch ChangePsd; resultCode is not checked, so any return
		// from that screen, including a cancel, finishes this one when is_finish is true.
		if (requestCode == 1000 && is_finish) {
			Intent intent = new Intent(context, HomeActivity.class);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView_back:// 后退
			//带上isFirst标识返回主页
			Intent intent2 = new Intent(context, HomeActivity.class);
			// Only the back icon adds isFirst=true; the back key sends an intent without it.
			intent2.putExtra("isFirst", true);
			setResult(Activity.RESULT_OK, intent2);
			finish();
			break;
		case R.id.imageView_edite:// 编辑
			imageView_edit.setImageResource(R.drawable.edit);
			// Values are trimmed, so a field holding only spaces counts as empty below.
			String name = editText1.getText().toString().trim();
			String complane = editText2.getText().toString().trim();
			String job = editText3.getText().toString().trim();
			String phone = editText4.getText().toString().trim();
			String qq = editText5.getText().toString().trim();
			String weixin = editText6.getText().toString().trim();
			String tengxun = editText7.getText().toString().trim();
			String xinlang = editText8.getText().toString().trim();
			String renren = editText9.getText().toString().trim();
			String tieba = editText10.getText().toString().trim();
			String tianya = editText11.getText().toString().trim();
			// Checks run in order, so an empty phone gets the required-info toast, not the format
			// toast; the five later fields may stay blank.
			if (TextUtils.isEmpty(name) || TextUtils.isEmpty(complane)
					|| TextUtils.isEmpty(job) || TextUtils.isEmpty(phone)
					|| TextUtils.isEmpty(qq) || TextUtils.isEmpty(weixin)) {
				ToastUtil.getInstance().showShotToast("请完善必填信息");
			} else if (!PhoneFormat(phone)) {
				ToastUtil.getInstance().showShotToast("电话格式不正确");
			} else {
				ProgressDialogUtil.getInstance().showProgressDialog(context,
						false);
				TaskPersonMsgRequest taskPersonMsgRequest = new TaskPersonMsgRequest();
				taskPersonMsgRequest.setUrl("Task/edituser");
				taskPersonMsgRequest.setHandler(handler);
				SharedPreferences sPreferences = context.getSharedPreferences(
						"task_login", Activity.MODE_PRIVATE);
				String id = sPreferences.getString("id", "");
				Log.i("id", id);
				// The id comes first, then the eleven values in field order; the reply goes to
				// handler, not perHandler.
				taskPersonMsgRequest.doJSONRequest(false, id, name, complane,
						job, phone, qq, weixin, tengxun, xinlang, renren,
						tieba, tianya);
			}
			break;
		case R.id.button_changepsd://修改密码
			Intent intent = new Intent(context, ChangePsd.class);
			// onActivityResult matches on this request code.
			startActivityForResult(intent, 1000);
			break;
		}
	}
	//获取个人信息的handler
	private Handler perHandler = new Handler() {
		public void handleMessage(Message msg) {
			// The dialog is closed first for every message type, including network errors and
			// unknown codes.
			ProgressDialogUtil.getInstance().closeProgressDialog();
			super.handleMessage(msg);
			switch (msg.what) {
			case FusionCode.RETURN_JSONOBJECT:
				Task task = RequestManager.getInstance().doGetTaskResult(
						msg.obj.toString());

				if (task != null) {
					SharedPreferences sharedPreferences = context
							.getSharedPreferences("flag", Activity.MODE_PRIVATE);// 获取系统存储信息类
					Editor editor = sharedPreferences.edit();// 获取编辑器
					// The server flag is stored under "flag" in the "flag" preferences; "0" means the
					// profile is incomplete.
					editor.putString("flag", task.flag);// 保存返回的标志
					Log.i("存的flag", task.flag);
					editor.commit();
					// The toast is the only effect of flag "0"; the fields below are still filled
					// and the screen stays open.
					if (task.flag.equals("0")) {// 信息未完善，显示吐司
						ToastUtil.getInstance().showShotToast("完善信息后才能查看任务");

					}
					//JPush的别名字段如下
					StringBuffer sBuffer = new StringBuffer();
					// The alias joins id, city and the three is_ values with no separator; for
					// example id "12", city "3" and "1", "0", "0" give "123100".
					sBuffer.append(task.id).append(task.city)
							.append(task.is_city).append(task.is_district)
							.append(task.is_university);
					Log.i("别名", sBuffer.toString());
					// No callback is passed, so the outcome of the alias call is not observed
					// here.
					JPushInterface.setAlias(context, sBuffer.toString(), null);

					username = task.username;
					unit = task.unit;
					position = task.position;
					telphone = task.telphone;
					qq = task.qq;
					weixin = task.weixin;
					tqq = task.tqq;
					weibo = task.weibo;
					renren = task.renren;
					tieba = task.tieba;
					tianya = task.tianya;
					editText1.setText(username);
					editText2.setText(unit);
					editText3.setText(position);
					editText4.setText(telphone);
					editText5.setText(qq);
					editText6.setText(weixin);
					editText7.setText(tqq);
					editText8.setText(weibo);
					editText9.setText(renren);
					editText10.setText(tieba);
					editText11.setText(tianya);
					// is_finish is cleared only when all five optional fields come back empty; one
					// filled value, such as weibo, leaves it true.
					if (tqq.equals("") && weibo.equals("") && renren.equals("")
							&& tieba.equals("") && tianya.equals("")) {
						is_finish = false;
					}

				}
				break;
			case FusionCode.NETWORK_ERROR:
			case FusionCode.NETWORK_TIMEOUT_ERROR:
				String showString = context.getResources().getString(
						R.string.NETWORK_TIMEOUT);
				ToastUtil.getInstance().showShotToast(showString);
				break;
			default:
				break;

			}
		};
	};
	//修改成功后的handler
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			ProgressDialogUtil.getInstance().closeProgressDialog();
			super.handleMessage(msg);
			switch (msg.what) {
			case FusionCode.RETURN_JSONOBJECT:
				Task task = RequestManager.getInstance().doGetTaskResult(
						msg.obj.toString());

				if (task != null) {
					SharedPreferences sharedPreferences = context
							.getSharedPreferences("flag", Activity.MODE_PRIVATE);
					Editor editor = sharedPreferences.edit();
					// After a successful edit the stored flag is set to "1", marking the profile as
					// complete.
					editor.putString("flag", "1");
					editor.commit();
					username = task.username;
					unit = task.unit;
					position = task.position;
					telphone = task.telphone;
					qq = task.qq;
					weixin = task.weixin;
					tqq = task.tqq;
					weibo = task.weibo;
					renren = task.renren;
					tieba = task.tieba;
					tianya = task.tianya;
					editText1.setText(username);
					editText2.setText(unit);
					editText3.setText(position);
					editText4.setText(telphone);
					editText5.setText(qq);
					editText6.setText(weixin);
					editText7.setText(tqq);
					editText8.setText(weibo);
					editText9.setText(renren);
					editText10.setText(tieba);
					editText11.setText(tianya);
					// The icon change is visible only briefly, because the activity finishes right
					// after.
					imageView_edit.setImageResource(R.drawable.haveedit);
					Intent intent = new Intent(context, HomeActivity.class);
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
				break;
			case FusionCode.NETWORK_ERROR:
			case FusionCode.NETWORK_TIMEOUT_ERROR:
				String showString = context.getResources().getString(
						R.string.NETWORK_TIMEOUT);
				ToastUtil.getInstance().showShotToast(showString);
				break;
			default:
				break;

			}
		};
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {//按下后退键时返回主页
		// The back key finishes with RESULT_OK and still passes the event to super; any other key
		// returns false without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent3 = new Intent(context, HomeActivity.class);
			setResult(Activity.RESULT_OK, intent3);
			finish();
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}

}
