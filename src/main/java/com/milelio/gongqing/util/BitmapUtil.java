/*
 * Downloads and decodes images over HttpURLConnection and wraps bitmaps as drawables; every
 * failure becomes a null bitmap.
 */
package com.milelio.gongqing.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络图片工具，在工作线程中调用
 */
public class BitmapUtil {

	/** 下载并解码图片，失败时返回 null */
	public static Bitmap getBitmap(String url, Context context) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Both waits are capped at 30 seconds.
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			InputStream is = conn.getInputStream();
			try {
				// decodeStream gives null for data that isn't an image.
				return BitmapFactory.decodeStream(is);
			} finally {
				// Runs whether or not decoding throws, so the stream and connection are released
				// on every path.
				is.close();
				conn.disconnect();
			}
		} catch (Exception e) {
			// Any failure, including a bad URL or a network error, ends here and yields null.
			e.printStackTrace();
			return null;
		}
	}

	public static Drawable changeBitmapToDrawable(Bitmap bitmap, Context context) {
		// Passing the resources gives the drawable the screen's density.
		return new BitmapDrawable(context.getResources(), bitmap);
	}

	public static Bitmap getBitMapFromUrl(String url, Context context) {
		return getBitmap(url, context);
	}
}
