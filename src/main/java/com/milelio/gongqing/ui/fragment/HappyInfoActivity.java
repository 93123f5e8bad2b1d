/*
 * Reuses NewsInfoActivity's request and display flow, changing only the layout and the parser;
 * views missing from this layout are skipped by show.
 */
package com.milelio.gongqing.ui.fragment;

import com.milelio.gongqing.R;
import com.milelio.gongqing.bean.NewsContent;
import com.milelio.gongqing.logic.RequestManager;

/**
 * 开心一刻详情：标题和内容
 */
public class HappyInfoActivity extends NewsInfoActivity {

	@Override
	protected int getLayoutId() {
		return R.layout.tvinfo_;
	}

	@Override
	protected NewsContent parse(String result) {
		return RequestManager.getInstance().doGetHappyContenResult(result);
	}
}
