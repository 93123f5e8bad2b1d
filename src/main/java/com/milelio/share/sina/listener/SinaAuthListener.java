/*
 * Callbacks for each outcome of one weibo authorization: completed with its values, failed,
 * cancelled, or login cancelled.
 */
package com.milelio.share.sina.listener;

import android.os.Bundle;

import com.milelio.share.exception.WeiboAuthError;

/**
 * 新浪微博授权的回调
 */
public interface SinaAuthListener {

	public void onAuthComplete(Bundle values);

	public void onAuthError(WeiboAuthError error);

	public void onAuthCancel(Bundle values);

	public void onAuthCancelLogin();
}
