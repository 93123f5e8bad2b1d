/*
 * Static helpers that log under the tengxun tag, store strings in the private tengxun_share_data
 * preference file and show short toasts.
 */
package com.milelio.tengxun.share;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * 腾讯微博分享的工具：日志、保存授权数据、提示
 */
public class ShareDataUtil {

	private static final String PREFERENCE_NAME = "tengxun_share_data";

	public static void LOG(String key, String value) {
		Log.i("tengxun", key + " : " + value);
	}

	public static void saveData(String key, Context context, String value) {
		// commit writes synchronously and returns only once the preference file has been updated.
		context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
