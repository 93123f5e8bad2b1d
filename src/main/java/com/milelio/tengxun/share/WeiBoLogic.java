/*
 * Holds a single shared instance with the first Context it was given, a caller-registered Handler,
 * and two listener fields that turn authorization and send results into Handler messages. A
 * completed authorization stores access_token, expires_in, openid and openkey through
 * ShareDataUtil and sends what=1. A send reply with errcode 0 sends what=2, and a request error
 * sends what=-2 with its message. registerHandler must be called before these callbacks fire,
 * because the handler starts as null.
 */
package com.milelio.tengxun.share;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class WeiBoLogic {
	private static WeiBoLogic instance;
	private Handler handler = null;

	private Context context;

	private WeiBoLogic(Context context) {
		this.context = context;
	}

	/**
	 * Only the first call's Context is stored; later arguments are ignored.
	 */
	public static WeiBoLogic getInstance(Context context) {
		if (instance == null) {
			instance = new WeiBoLogic(context);
		}
		return instance;
	}

	/**
	 * Replaces any earlier handler, so messages go to whichever handler was registered last.
	 */
	public void registerHandler(Handler handler) {
		this.handler = handler;
	}



	//认证的监听器
	public TengXunAuthListener tengxun_listener = new TengXunAuthListener() {

		@Override
		public void onAuthCancelLogin() {

		}

		@Override
		public void onAuthComplete(Bundle values) {
			// Bundle.getString gives null for an absent key, and that null is passed on to
			// saveData unchanged.
			String token = values.getString("access_token");
			String expires_in = values.getString("expires_in");
			String openid = values.getString("openid");
			String openkey = values.getString("openkey");

			ShareDataUtil.LOG("================expires_in", expires_in);
			ShareDataUtil.LOG("================openid", openid);

			//将access_token,expires_in,openid,openkey保存
			ShareDataUtil.saveData("access_token", context, token);
			ShareDataUtil.saveData("expires_in", context, expires_in);
			ShareDataUtil.saveData("openid", context, openid);
			ShareDataUtil.saveData("openkey", context, openkey);

			//认证完成
			handler.sendEmptyMessage(1);

		}

		@Override
		public void onAuthCancel(Bundle values) {

		}

		@Override
		public void onAuthError(KaixinAuthError kaixinAuthError) {
			//认证失败
			ShareDataUtil.showToast(context, "认证失败");
			ShareDataUtil.LOG("================kaixinAuthError", kaixinAuthError.getMessage());

		}
	};

	//发送的监听器
	public AsyncTengXunWeiboRunner.RequestListener tt_send_listener = new AsyncTengXunWeiboRunner.RequestListener() {
		// An errcode of 0 sends message 2; other codes, and a reply that is not JSON or has no
		// errcode, show a toast. An empty response does nothing.
		public void onComplete(String response) {
			ShareDataUtil.LOG("====================response", response);
			if (!TextUtils.isEmpty(response)) {
				try {
					JSONObject json = new JSONObject(response);
					int code = json.getInt("errcode");
					json.optString("msg");
					//发送完成	
					if (code == 0) {
						handler.sendEmptyMessage(2);
					} else {
						ShareDataUtil.showToast(context, "发送失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ShareDataUtil.showToast(context, "发送失败");
				}
			}
		}

		@Override
		public void onError(WeiboException e) {
			// what=-2 marks a failed request, and obj carries the exception's message string for
			// the handler.
			Message message = new Message();
			message.what = -2;
			message.obj = e.getMessage();
			handler.sendMessage(message);
		}
	};

}
