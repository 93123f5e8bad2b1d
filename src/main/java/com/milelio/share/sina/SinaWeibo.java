/*
 * Keeps one instance that authorizes with WeiboAuth and posts with StatusesAPI. uploadMessage
 * checks for a stored token. Without one it runs login with the message; on success login saves
 * the token, notifies sina_listener and then sends. With a token it sends at once. Post outcomes
 * go to sina_send_listener, so both WeiBoLogic listeners must be set before these calls.
 */
package com.milelio.share.sina;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.milelio.share.exception.WeiboAuthError;
import com.milelio.share.logic.WeiBoLogic;
import com.milelio.share.util.Util;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.StatusesAPI;

/**
 * 新浪微博：授权与发微博。授权存在分享数据中（与 SinaShareUtil 同一组键），
 * 授权和发送的结果交给 WeiBoLogic 的 sina_listener、sina_send_listener
 */
public class SinaWeibo {

	private static SinaWeibo instance;

	public static SinaWeibo getInstance() {
		if (instance == null) {
			instance = new SinaWeibo();
		}
		return instance;
	}

	/**
	 * 转来分享界面收到的 Activity 结果。授权直接回调，不经 Activity 结果，故无事可做
	 */
	public void Result(int requestCode, int resultCode, Intent data) {
	}

	/** 重新授权，换成授权所得的帐号 */
	public void changeAccount(Activity activity, int type) {
		// Passing null as the message makes login authorize only, with no post afterwards.
		login(activity, null);
	}

	/** 发微博，没有授权时先授权再发 */
	public void uploadMessage(Activity activity, String message, int type) {
		// Only whether a token is stored is checked here.
		if (TextUtils.isEmpty(Util.readData("sina_access_token", activity))) {
			login(activity, message);
		} else {
			send(activity, message);
		}
	}

	private void login(final Activity activity, final String message) {
		new WeiboAuth(activity, "YOUR_WEIBO_APP_KEY", "http://redirect.example/", "").anthorize(new WeiboAuthListener() {

			@Override
			public void onComplete(Bundle values) {
				// Saved under the same keys that send and GetFriendList read back.
				Util.saveData("sina_access_token", activity, values.getString("access_token"));
				Util.saveData("sina_expires_in", activity, values.getString("expires_in"));
				Util.saveData("sina_uid", activity, values.getString("uid"));
				Util.saveData("sina_username", activity, values.getString("userName"));
				WeiBoLogic.getInstance().sina_listener.onAuthComplete(values);
				if (message != null) {
					send(activity, message);
				}
			}

			@Override
			public void onCancel() {
				WeiBoLogic.getInstance().sina_listener.onAuthCancelLogin();
			}

			@Override
			public void onWeiboException(WeiboException e) {
				// String.valueOf keeps the text non-null even when e is null.
				WeiBoLogic.getInstance().sina_listener.onAuthError(new WeiboAuthError(String.valueOf(e)));
			}
		});
	}

	private void send(Activity activity, String message) {
		Oauth2AccessToken token = new Oauth2AccessToken(Util.readData("sina_access_token", activity),
				Util.readData("sina_expires_in", activity));
		new StatusesAPI(token).update(message, new RequestListener() {

			@Override
			public void onComplete(String response) {
				WeiBoLogic.getInstance().sina_send_listener.onComplete(response);
			}

			@Override
			public void onComplete4binary(ByteArrayOutputStream responseOS) {
			}

			@Override
			public void onIOException(IOException e) {
				// Both failure kinds are passed on as an empty exception of the older SDK, so the
				// listener sees no cause.
				WeiBoLogic.getInstance().sina_send_listener.onError(new com.weibo.sdk.android.WeiboException());
			}

			@Override
			public void onError(WeiboException e) {
				WeiBoLogic.getInstance().sina_send_listener.onError(new com.weibo.sdk.android.WeiboException());
			}
		});
	}
}
