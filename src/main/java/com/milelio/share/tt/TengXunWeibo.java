/*
 * Posts text through the weibo SDK from a lazily created singleton. uploadMessage reads the token
 * and openid saved under tengxun_ keys in Util's preference file. With no token it authorizes
 * instead and returns without posting. authorize hands the SDK's result Bundle to the auth
 * listener, which has to save it for later posts to find. Both paths leave the token in the
 * accessToken field that getAccessToken returns.
 */
package com.milelio.share.tt;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.milelio.share.tt.listener.TengXunAuthListener;
import com.milelio.share.util.Util;
import com.tencent.weibo.sdk.AccessToken;
import com.tencent.weibo.sdk.TencentWeiboAPI;

/**
 * 腾讯微博：授权与发微博。授权结果交给调用方的 TengXunAuthListener 保存（WeiBoLogic 存为 tengxun_* 键）
 */
public class TengXunWeibo {

	private static TengXunWeibo instance;
	private AccessToken accessToken;

	public static TengXunWeibo getInstance() {
		if (instance == null) {
			instance = new TengXunWeibo();
		}
		return instance;
	}

	public AccessToken getAccessToken() {
		return accessToken;
	}

	/** 重新授权，换成授权所得的帐号 */
	public void changAccount(Activity activity, TengXunAuthListener authListener) {
		authorize(activity, authListener);
	}

	/**
	 * 发微博。没有授权时只授权，由 authListener 一方保存授权后再调用本方法。
	 * picPath 为图片路径（调用方都传 null，不发图片），type 0 为分享、1 为发微博
	 */
	public void uploadMessage(Activity activity, String content, AsyncTengXunWeiboRunner.RequestListener listener,
			TengXunAuthListener authListener, String picPath, int type) {
		String token = Util.readData("tengxun_access_token", activity);
		// With no saved token, nothing is posted on this call; the caller must call again once the
		// listener has stored the authorization.
		if (TextUtils.isEmpty(token)) {
			authorize(activity, authListener);
			return;
		}
		accessToken = new AccessToken(token, Util.readData("tengxun_openid", activity));
		listener.onComplete(TencentWeiboAPI.add(accessToken, content));
	}

	private void authorize(Activity activity, TengXunAuthListener authListener) {
		Bundle values = TencentWeiboAPI.authorize(activity);
		// The kept token is built from the Bundle's access_token and openid entries, and the same
		// Bundle then goes to the listener for saving.
		accessToken = new AccessToken(values.getString("access_token"), values.getString("openid"));
		authListener.onAuthComplete(values);
	}
}
