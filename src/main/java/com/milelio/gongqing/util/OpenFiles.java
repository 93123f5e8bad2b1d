/*
 * Builds ACTION_VIEW intents for a local file with a fixed MIME type, Word or PDF, so any viewer
 * registered for that type can open it.
 */
package com.milelio.gongqing.util;

import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * 打开已下载文件的 Intent
 */
public class OpenFiles {

	public static Intent getWordFileIntent(File file) {
		return getFileIntent(file, "application/msword");
	}

	public static Intent getPdfFileIntent(File file) {
		return getFileIntent(file, "application/pdf");
	}

	private static Intent getFileIntent(File file, String type) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Lets the intent be started from a context that is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), type);
		return intent;
	}
}
