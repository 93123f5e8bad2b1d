/*
 * Home screen of news rows under a header with an image gallery, both filled from the same paged
 * index request. The handler stops the refresh and load-more indicators on every answer; page 1
 * replaces both lists and later pages append news rows only. isRefresh blocks a second pull
 * request while one is waiting, and newsList keeps the last page so the next page number can be
 * derived.
 */
package com.milelio.gongqing.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;

import com.milelio.gongqing.FusionCode;
import com.milelio.gongqing.R;
import com.milelio.gongqing.bean.ImageNews;
import com.milelio.gongqing.bean.NewsItem;
import com.milelio.gongqing.bean.NewsList;
import com.milelio.gongqing.logic.RequestManager;
import com.milelio.gongqing.ui.adapter.HomeImageAdapter;
import com.milelio.gongqing.ui.adapter.HomeListAdapter;
import com.milelio.gongqing.ui.base.BaseFragment;
import com.milelio.gongqing.ui.myview.XListView;
import com.milelio.gongqing.util.ProgressDialogUtil;
import com.milelio.gongqing.util.ToastUtil;
import com.milelio.gongqing.util.Util;

import java.util.ArrayList;

/**
 * 首页：顶部图片画廊和新闻列表（news/getindexlist），点击打开新闻详情
 */
public class HomeFragment extends BaseFragment implements XListView.IXListViewListener {

	private XListView xlist;
	private HomeListAdapter newsAdapter;
	private HomeImageAdapter imageAdapter;
	/**
	 * The last page received; onLoadMore reads its curpage and totalpage.
	 */
	private NewsList newsList;
	/**
	 * Set when a pull request is sent, cleared by any answer.
	 */
	private boolean isRefresh;

	@Override
	public Fragment getInstance(Object... objects) {
		return new HomeFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		layout_view = inflater.inflate(R.layout.layout_fragment_home, container, false);
		xlist = (XListView) layout_view.findViewById(R.id.xlist);
		View header = inflater.inflate(R.layout.home_header, null);
		Gallery gallery = (Gallery) header.findViewById(R.id.gallery);
		imageAdapter = new HomeImageAdapter(getActivity());
		// Both adapters start with empty lists, so the handler can clear and fill them in place.
		imageAdapter.setData(new ArrayList<ImageNews>());
		gallery.setAdapter(imageAdapter);
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The gallery has no extra rows, so its position indexes the image list directly.
				ImageNews image = imageAdapter.getData().get(position);
				openNews(image.id, image.url, image.type);
			}
		});
		xlist.addHeaderView(header);
		newsAdapter = new HomeListAdapter(getActivity());
		newsAdapter.setData(new ArrayList<NewsItem>());
		xlist.setAdapter(newsAdapter);
		xlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The refresh header, its line and the gallery come before the news rows.
				NewsItem item = newsAdapter.getData().get(position - 3);
				// Example: position 3 opens news index 0; the item's image is passed as the
				// bitmapUrl extra.
				openNews(item.id, item.image, item.type);
			}
		});
		xlist.setXListViewListener(this);
		xlist.setPullRefreshEnable(true);
		xlist.setPullLoadEnable(true);
		// The first page of 10 is requested with a progress dialog; this request does not set
		// isRefresh.
		ProgressDialogUtil.getInstance().showProgressDialog(getActivity(), true);
		RequestManager.getInstance().sendGetIndexlistRequst(handler, false, 1, 10);
		return layout_view;
	}

	private void openNews(int id, String bitmapUrl, int type) {
		Intent intent = new Intent(getActivity(), NewsInfoActivity.class);
		intent.putExtra("id", id);
		intent.putExtra("bitmapUrl", bitmapUrl);
		intent.putExtra("type", type);
		startActivity(intent);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every answer, including an error or an empty page, clears the flag and stops both
			// indicators.
			isRefresh = false;
			ProgressDialogUtil.getInstance().closeProgressDialog();
			xlist.stopRefresh();
			xlist.stopLoadMore();
			xlist.setRefreshTime(Util.getDetailTime(System.currentTimeMillis() + ""));
			switch (msg.what) {
			case FusionCode.RETURN_JSONOBJECT:
				NewsList page = RequestManager.getInstance().doGetIndexlistResult(msg.obj.toString());
				// A missing or empty page only shows a toast and keeps the rows already shown.
				if (page == null || page.newsItems.isEmpty()) {
					ToastUtil.getInstance().showShotToast("未获取到新闻列表");
					break;
				}
				newsList = page;
				// Page 1 clears old rows and replaces the gallery; later pages only append news
				// rows.
				if (page.curpage == 1) {
					newsAdapter.getData().clear();
					imageAdapter.getData().clear();
					imageAdapter.getData().addAll(page.imageNews);
					imageAdapter.notifyDataSetChanged();
				}
				newsAdapter.addData(page.newsItems);
				newsAdapter.notifyDataSetChanged();
				// Example: curpage 2 of totalpage 3 keeps load more on, curpage 3 of 3 turns it
				// off.
				xlist.setPullLoadEnable(page.curpage < page.totalpage);
				break;
			case FusionCode.NETWORK_ERROR:
			case FusionCode.NETWORK_TIMEOUT_ERROR:
				ToastUtil.getInstance().showShotToast(getResources().getString(R.string.NETWORK_TIMEOUT));
				break;
			}
		}
	};

	private void sendRequest(int page) {
		isRefresh = true;
		RequestManager.getInstance().sendGetIndexlistRequst(handler, false, page, 10);
	}

	@Override
	public void onRefresh() {
		if (!isRefresh) {
			sendRequest(1);
		}
	}

	@Override
	public void onLoadMore() {
		// Example: after page 1 of 3 this asks for page 2; otherwise the load-more footer is
		// stopped right away.
		if (!isRefresh && newsList != null && newsList.curpage < newsList.totalpage) {
			sendRequest(newsList.curpage + 1);
		} else {
			xlist.stopLoadMore();
		}
	}
}
