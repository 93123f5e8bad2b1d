/*
 * Caches bitmaps keyed by URL in three tiers: soft references in memory, PNG files under the
 * storage image folder, and a network fetch. getBitmap answers at once from the first two tiers.
 * Otherwise it starts a download whose result is cached, written to disk and reported to the
 * caller's Handler. recycleBitmaps empties the memory tier, and zoomImg is a separate scaling
 * helper that touches no shared state.
 */
package com.milelio.gongqing.logic;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;

import com.milelio.gongqing.FusionCode;
import com.milelio.gongqing.http.Request;
import com.milelio.gongqing.util.FileHelper;
import com.milelio.gongqing.util.Util;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PictureManager {

	private final String PNG_FILE = ".png";

	private static PictureManager instance;
	/**
	 * Zero-length array used only as the monitor guarding the cache lookup and load in getBitmap.
	 */
	private static byte[] lock = new byte[0];

	private final String IMG_PATH = "/img/";

	public String sd_pic_path = null;

	/**
	 * Soft references let the VM reclaim bitmaps under memory pressure; a cleared entry stays in
	 * the map and its get() then yields null, which getBitmap treats as a miss.
	 */
	private HashMap<String, SoftReference<Bitmap>> imageCache = null;

	private PictureManager() {
		// Read once, so LogicFace.sdPath must be set before the first getInstance call; for
		// example sdPath "/x" gives "/x/img/".
		sd_pic_path = LogicFace.sdPath + IMG_PATH;
		imageCache = new HashMap<String, SoftReference<Bitmap>>();
	}

	public static PictureManager getInstance() {
		if (instance == null) {
			instance = new PictureManager();
		}
		return instance;
	}

	/**
	 * 获取图片
	 * 
	 * @param url
	 * @param handler
	 * @return
	 */
	public Bitmap getBitmap(String url, Handler handler) {
		Bitmap img = null;
		if (url == null || "".equals(url)) {
			return img;
		}

		// The file name is Util.getMD5Code(url) plus .png, so a URL always maps to the same file
		// that getBitmapByNetwork writes for it.
		String picPath = sd_pic_path + Util.getMD5Code(url) + PNG_FILE;
		Util.LOG("===================picPath", picPath);
		synchronized (lock) {
			if (imageCache.containsKey(url)) {
				img = imageCache.get(url).get();
			}
			if (img == null) {
				if (FileHelper.isFileExist(new File(picPath))) {
					img = Util.getBitmapByPath(picPath);
					imageCache.put(url, new SoftReference<Bitmap>(img));
				} else {
					// Returns null at once; the image arrives later as a GET_PIC_SUCCESS message
					// whose obj is the bitmap, or as GET_PIC_FAILED.
					getBitmapByNetwork(url, handler);
				}
			}
		}

		return img;
	}

	/**
	 * 从网络获取图片并保存到本地
	 * 
	 * @param url
	 * @param handler
	 */
	private void getBitmapByNetwork(final String url, final Handler handler) {
		Request request = new Request(url);
		// A no-argument Handler binds to the calling thread's Looper, so getBitmap must run on a
		// thread that has one, and these replies are handled on that thread.
		request.setHandler(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case FusionCode.RETURN_BITMAP: {
					Bitmap bitmap = (Bitmap) msg.obj;
					imageCache.put(url, new SoftReference<Bitmap>(bitmap));
					String filePath = sd_pic_path + Util.getMD5Code(url)
							+ PNG_FILE;

					// Any existing file for this URL is removed before the fresh bitmap is
					// written.
					if (FileHelper.isFileExist(new File(filePath))) {
						FileHelper.delAllFile(filePath);
					}
					try {
						FileHelper.writeFile(
								Util.getBitmapBytes(bitmap, 100), filePath);
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendMessage(handler.obtainMessage(
								FusionCode.GET_PIC_FAILED, 0));
						break;
					}
					handler.sendMessage(handler.obtainMessage(
							FusionCode.GET_PIC_SUCCESS, bitmap));
					break;
				}
				// Both network error codes reach the caller as the same GET_PIC_FAILED message.
				case FusionCode.NETWORK_ERROR: {
					handler.sendMessage(handler.obtainMessage(
							FusionCode.GET_PIC_FAILED, 0));
					break;
				}
				case FusionCode.NETWORK_TIMEOUT_ERROR: {
					handler.sendMessage(handler.obtainMessage(
							FusionCode.GET_PIC_FAILED, 0));
					break;
				}
				default:
					break;
				}
			}
		});
		request.sendPicRequest();
	}

	/**
	 * 释放图片
	 */
	public void recycleBitmaps() {
		// Recycled bitmaps can no longer be drawn, so any bitmap handed out earlier by getBitmap
		// becomes unusable after this call.
		Iterator<Map.Entry<String, SoftReference<Bitmap>>> iter = imageCache
				.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, SoftReference<Bitmap>> entry = iter.next();
			String keyString = entry.getKey();
			Bitmap bitmap = imageCache.get(keyString).get();
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		imageCache.clear();
		System.gc();
	}

	/**
	 * 缩放图片
	 * 
	 * @param bm
	 * @param newWidth
	 * @param newHeight
	 * @return
	 */

	public Bitmap zoomImg(Bitmap bm, int newWidth, int newHeight) {
		// 获得图片的宽高
		int width = bm.getWidth();
		int height = bm.getHeight();
		// 计算缩放比例
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// 取得想要缩放的matrix参数
		Matrix matrix = new Matrix();
		// Each axis is scaled on its own: 200x100 to 100x100 gives factors 0.5 and 1.0, which
		// changes the aspect ratio.
		matrix.postScale(scaleWidth, scaleHeight);
		// 得到新的图片
		Bitmap newbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix,
				true);
		return newbm;
	}

}
