/*
 * Builds a screen listing the news items returned for the menu entry whose id is
 * FusionCode.ID_TRAN. onCreateView finds that entry's api among LeftMenuItem.leftMenus, shows a
 * progress dialog and starts the request. The reply arrives in the handler, which closes the
 * dialog and then either inflates one news_item row per item into the content layout or shows a
 * network error toast.
 */
package com.milelio.gongqing.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milelio.gongqing.FusionCode;
import com.milelio.gongqing.R;
import com.milelio.gongqing.bean.LeftMenuItem;
import com.milelio.gongqing.bean.NewsItem;
import com.milelio.gongqing.bean.PageNews;
import com.milelio.gongqing.logic.RequestManager;
import com.milelio.gongqing.ui.base.BaseFragment;
import com.milelio.gongqing.util.ProgressDialogUtil;
import com.milelio.gongqing.util.ToastUtil;

/**
 * 传送（菜单 27）：用 sendGetTranlistRequst 取菜单接口的第一页，逐条显示标题和摘要
 */
public class TranFragment extends BaseFragment {

	/**
	 * Container that the handler fills with rows; it is set in onCreateView, so replies must not
	 * arrive before the view is created.
	 */
	private LinearLayout content;

	@Override
	public Fragment getInstance(Object... objects) {
		return new TranFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		layout_view = inflater.inflate(R.layout.tran, container, false);
		content = (LinearLayout) layout_view.findViewById(R.id.content_linear);
		// When no menu entry has the ID_TRAN id, no request is sent, no progress dialog appears
		// and the list stays empty.
		for (LeftMenuItem item : LeftMenuItem.leftMenus) {
			if (FusionCode.ID_TRAN == item.id) {
				ProgressDialogUtil.getInstance().showProgressDialog(getActivity(), true);
				// The handler field is already set here because field initializers run when the
				// fragment is constructed, before onCreateView.
				RequestManager.getInstance().sendGetTranlistRequst(handler, false, item.api, 1, 10);
				break;
			}
		}
		return layout_view;
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Closes the dialog for every message, including kinds the switch ignores, so the
			// spinner never outlives the reply.
			ProgressDialogUtil.getInstance().closeProgressDialog();
			switch (msg.what) {
			case FusionCode.RETURN_JSONOBJECT:
				PageNews page = RequestManager.getInstance().doGetNewlistResult(msg.obj.toString());
				// An empty list only adds a toast; the loop below then adds no rows.
				if (page.getNewslist().isEmpty()) {
					ToastUtil.getInstance().showShotToast("未获取到新闻列表");
				}
				// Rows are appended and never cleared, so a second reply would add its items below
				// the first.
				for (NewsItem item : page.getNewslist()) {
					View row = LayoutInflater.from(getActivity()).inflate(R.layout.news_item, content, false);
					((TextView) row.findViewById(R.id.name)).setText(item.title);
					((TextView) row.findViewById(R.id.introduce)).setText(item.summary);
					content.addView(row);
				}
				break;
			// Both network failures show the same timeout text.
			case FusionCode.NETWORK_ERROR:
			case FusionCode.NETWORK_TIMEOUT_ERROR:
				ToastUtil.getInstance().showShotToast(getResources().getString(R.string.NETWORK_TIMEOUT));
				break;
			}
		}
	};
}
