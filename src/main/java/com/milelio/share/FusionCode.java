package com.milelio.share;

import android.app.Activity;

/**
 * 分享模块的全局量
 */
public class FusionCode {

	/** 当前的分享界面，没有登记 handler 时用它弹提示 */
	public static Activity currentActivity;
}
