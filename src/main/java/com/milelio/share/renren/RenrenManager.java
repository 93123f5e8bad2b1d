/*
 * Holds one RennClient for the process and publishes feed posts through it asynchronously.
 */
package com.milelio.share.renren;

import android.content.Context;

import com.renn.rennsdk.RennClient;
import com.renn.rennsdk.RennExecutor;
import com.renn.rennsdk.param.PutFeedParam;

/**
 * 人人网分享
 */
public class RenrenManager {

	private static RenrenManager instance;
	private RennClient client;

	private RenrenManager(Context context) {
		client = RennClient.getInstance(context);
	}

	public static RenrenManager getInstance(Context context) {
		// Only the first call's context reaches the client; later contexts are ignored.
		if (instance == null) {
			instance = new RenrenManager(context);
		}
		return instance;
	}

	/** 发新鲜事，没有登录时先登录 */
	public void share(PutFeedParam param, RennExecutor.CallBack callBack) {
		if (!client.isLogin()) {
			// The request below is sent right after login() returns, whatever its outcome.
			client.login();
		}
		client.sendAsynRequest(param, callBack);
	}
}
