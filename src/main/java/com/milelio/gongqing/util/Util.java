/*
 * Collects unrelated static helpers: debug logging, string checks and hashing, bitmap decoding and
 * rounding, time and ratio formatting, device and package queries, and opening a browser. Most of
 * them turn failures into an empty string or a fallback instead of throwing.
 */
package com.milelio.gongqing.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Proxy;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.milelio.gongqing.BuildConfig;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 通用工具方法
 */
public class Util {

	private static final String TAG = "gongqing";

	/** 调试日志，值可以为任意对象或 null */
	public static void LOG(String key, Object value) {
		// Logs only in debug builds; a null value prints as "null".
		if (BuildConfig.DEBUG) {
			Log.i(TAG, key + " : " + value);
		}
	}

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/** 手机网络的代理主机，没有代理时为 "" */
	@SuppressWarnings("deprecation")
	public static String getProxy(Context context) {
		String host = context == null ? null : Proxy.getHost(context);
		// Turns a null host, or a null context, into "".
		return host == null ? "" : host;
	}

	/** 按字面分隔符拆分字符串 */
	public static String[] split(String str, String separator) {
		// Quoting makes the separator literal: split("a.b", ".") gives {"a", "b"}, whereas an
		// unquoted "." would match every character and give an empty array.
		return str.split(Pattern.quote(separator));
	}

	public static String getMD5Code(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("utf-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking turns each signed byte into 0–255 so it prints as two hex digits, e.g.
				// -1 becomes "ff"; the result is 32 lowercase characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			// If MD5 is unavailable, the decimal hashCode string is returned instead.
			return String.valueOf(str.hashCode());
		}
	}

	public static Bitmap getBitmapByPath(String path) {
		return BitmapFactory.decodeFile(path);
	}

	public static byte[] getBitmapBytes(Bitmap bitmap, int quality) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// PNG is lossless, so the platform ignores quality here.
		bitmap.compress(Bitmap.CompressFormat.PNG, quality, bos);
		return bos.toByteArray();
	}

	/** 圆角图片 */
	public static Bitmap GetRoundedCornerBitmap(Bitmap bitmap) {
		// ARGB_8888 keeps the alpha channel that the transparent corners need.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// The rounded rectangle with an 8 px radius acts as a mask; SRC_IN then keeps the bitmap's
		// pixels only where the mask was drawn.
		canvas.drawRoundRect(new RectF(rect), 8, 8, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/** 毫秒数转为"最后刷新"显示的时间 */
	public static String getDetailTime(String millis) {
		// Throws NumberFormatException if millis isn't a number; the time is shown in the device's
		// time zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(Long.parseLong(millis)));
	}

	/** 宽高比，保留两位小数 */
	public static String getFormat2(int width, int height) {
		// E.g. 1920 and 1080 give "1.78"; Locale.US keeps the dot as the decimal mark, and a
		// height of 0 gives "Infinity".
		return String.format(Locale.US, "%.2f", (double) width / height);
	}

	@SuppressWarnings("deprecation")
	public static String getImsiCode(Context context) {
		// A missing permission or service throws, which is caught and gives "".
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String imsi = tm.getSubscriberId();
			return imsi == null ? "" : imsi;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getAppVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public static void startBrowser(String url, Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// Needed when context is not an Activity; if no app handles the URL, startActivity throws.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
