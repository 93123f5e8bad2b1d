/*
 * Base for content fragments: subclasses keep their inflated root in layout_view and return a
 * fresh instance from getInstance, whose arguments a subclass may ignore.
 */
package com.milelio.gongqing.ui.base;

import android.support.v4.app.Fragment;
import android.view.View;

/**
 * 内容页 fragment 的基类，UIFragmentManager 通过 getInstance 取得要显示的实例
 */
public abstract class BaseFragment extends Fragment {

	protected View layout_view;

	public abstract Fragment getInstance(Object... objects);
}
