/*
 * Callbacks for each outcome of weibo authorization: completion with its result Bundle, error,
 * cancel, or cancelled login.
 */
package com.milelio.share.tt.listener;

import android.os.Bundle;

import com.milelio.share.exception.WeiboAuthError;

/**
 * 腾讯微博授权的回调
 */
public interface TengXunAuthListener {

	public void onAuthComplete(Bundle values);

	public void onAuthError(WeiboAuthError error);

	public void onAuthCancel(Bundle values);

	public void onAuthCancelLogin();
}
