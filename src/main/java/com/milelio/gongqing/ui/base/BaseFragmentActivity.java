/*
 * Base for activities hosting fragments; fragmentManager stays null until a subclass assigns it.
 */
package com.milelio.gongqing.ui.base;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

/**
 * 承载 fragment 的界面的基类
 */
public class BaseFragmentActivity extends FragmentActivity {

	protected FragmentManager fragmentManager;
}
