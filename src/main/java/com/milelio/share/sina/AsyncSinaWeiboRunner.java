/*
 * Declares the callback through which a finished Sina post is reported, using the older SDK's
 * WeiboException type.
 */
package com.milelio.share.sina;

import com.weibo.sdk.android.WeiboException;

/**
 * 新浪微博请求的应答
 */
public class AsyncSinaWeiboRunner {

	public interface RequestListener {

		public void onComplete(String response);

		public void onError(WeiboException e);
	}
}
