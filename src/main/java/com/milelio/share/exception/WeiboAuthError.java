/*
 * Carries the text of a Weibo authorization failure, which getError returns.
 */
package com.milelio.share.exception;

/**
 * 微博授权失败
 */
public class WeiboAuthError extends Exception {

	public WeiboAuthError(String error) {
		super(error);
	}

	public String getError() {
		return getMessage();
	}
}
