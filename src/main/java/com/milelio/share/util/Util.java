/*
 * Static helpers that log under the share tag and read or write strings in one private preference
 * file, share_data, which every caller shares.
 */
package com.milelio.share.util;

import android.content.Context;
import android.util.Log;

/**
 * 分享模块的工具：日志，以及保存在同一个偏好文件中的帐号数据
 */
public class Util {

	private static final String PREFERENCE_NAME = "share_data";

	public static void LOG(String key, Object value) {
		Log.i("share", key + " : " + value);
	}

	public static String readData(String key, Context context) {
		// A key that was never saved yields an empty string.
		return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).getString(key, "");
	}

	public static void saveData(String key, Context context, String value) {
		// commit writes synchronously, so a read made right after sees the new value.
		context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}
}
