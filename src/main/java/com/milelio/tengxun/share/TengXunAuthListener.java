/*
 * Callbacks for each authorization outcome; errors arrive as a KaixinAuthError.
 */
package com.milelio.tengxun.share;

import android.os.Bundle;

/**
 * 腾讯微博授权的回调
 */
public interface TengXunAuthListener {

	public void onAuthComplete(Bundle values);

	public void onAuthError(KaixinAuthError kaixinAuthError);

	public void onAuthCancel(Bundle values);

	public void onAuthCancelLogin();
}
