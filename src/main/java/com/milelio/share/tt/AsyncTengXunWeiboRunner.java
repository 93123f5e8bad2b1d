/*
 * Only holds the listener that a weibo request reports its response text or its failure to.
 */
package com.milelio.share.tt;

/**
 * 腾讯微博请求的应答
 */
public class AsyncTengXunWeiboRunner {

	public interface RequestListener {

		public void onComplete(String response);

		public void onError(WeiboException e);
	}
}
