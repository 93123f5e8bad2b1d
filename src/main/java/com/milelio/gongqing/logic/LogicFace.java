/*
 * Process-wide static settings filled in elsewhere; PictureManager builds its image folder from
 * sdPath when it is constructed.
 */
package com.milelio.gongqing.logic;

import android.content.Context;

public class LogicFace {

	public static Context applicationContext = null;

	public static int screenWidth = 0;

	public static int screenHeight = 0;

	public static final long delayMillis = 500;

	public static String sdPath = null;

}
