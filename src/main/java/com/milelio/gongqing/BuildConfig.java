package com.milelio.gongqing;

public final class BuildConfig {
	
    /** 是否调试模式 */
    public static final boolean DEBUG = true;
}
