/*
 * Builds the column menu for one left-menu entry and shows a paged news list for the chosen
 * column. onCreateView has the subclass set menuId, then initMenuData finds that entry in
 * LeftMenuItem.leftMenus. An entry with child columns gets a gallery menu and page 1 of its first
 * column; an entry without them gets a direct request to its own api. Replies reach newsHandler,
 * which replaces rows on page 1 and appends later pages. Pull-to-refresh and load-more are posted
 * through menuHandler into onUpdateXList, and tapping a row opens NewsInfoActivity.
 */
package com.milelio.gongqing.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milelio.gongqing.FusionCode;
import com.milelio.gongqing.R;
import com.milelio.gongqing.bean.ColumnInfo;
import com.milelio.gongqing.bean.LeftMenuItem;
import com.milelio.gongqing.bean.NewsItem;
import com.milelio.gongqing.bean.PageNews;
import com.milelio.gongqing.logic.LogicFace;
import com.milelio.gongqing.logic.RequestManager;
import com.milelio.gongqing.ui.adapter.HomeListAdapter;
import com.milelio.gongqing.ui.fragment.NewsInfoActivity;
import com.milelio.gongqing.ui.myview.MyGalleryMenu;
import com.milelio.gongqing.ui.myview.XListView;
import com.milelio.gongqing.util.ProgressDialogUtil;
import com.milelio.gongqing.util.ToastUtil;
import com.milelio.gongqing.util.Util;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 职业周边基类 get newlist
 * 
 */
public abstract class BaseWorkLifeFragment extends BaseFragment implements
		XListView.IXListViewListener {

	private static final String TAG = "BaseWorkLifeFragment";

	/**
	 * Set to true when a column is picked in the gallery menu, so the next non-empty page scrolls
	 * the list back to the top; onRefresh and onLoadMore set it back to false.
	 */
	private boolean isChangeTab = false;

	// 资讯
	private PageNews pageNews;
	/**
	 * Both are the selected column's values: the api is passed to every page request, and the type
	 * is passed to the detail screen.
	 */
	private String currentColumnApi;
	private String currentColumnType;

	private XListView news;
	private HomeListAdapter newsAdapter;
	/**
	 * Set to true while a request started by onUpdateXList is pending. Every newsHandler reply,
	 * success or error, sets it back to false.
	 */
	private boolean isRefresh;
	// 新闻栏目
	private MyGalleryMenu galleryMenu = null;

	/**
	 * Filled from the entry's child JSON by initMenuData, or appended to by menuHandler. Positions
	 * in this list match gallery menu positions.
	 */
	private List<ColumnInfo> menus = new ArrayList<ColumnInfo>();
	/**
	 * This list is passed to newsAdapter through setData and is also read by NewsAdapter.
	 */
	private List<NewsItem> newslist = new ArrayList<NewsItem>();

	/**
	 * Must be set by getMenuId before initMenuData runs, because it is matched against
	 * LeftMenuItem ids.
	 */
	protected int menuId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		layout_view = inflater.inflate(R.layout.layout_fragment_work, container,
				false);
		getMenuId();
		initMenuData();
		initView();
		return layout_view;
	}

	/**
	 * 子类设置menuId值
	 */
	protected abstract void getMenuId();

	private void initView() {
		// ListView
		news = (XListView) layout_view.findViewById(R.id.news);
		news.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index,
					long id) {
				Intent intent = new Intent(getActivity(),
						NewsInfoActivity.class);
				// List positions are shifted by two before the adapter data is read, so position 2
				// maps to item 0 and position 5 to item 3.
				intent.putExtra("id", newsAdapter.getData().get(index - 2).id);
				intent.putExtra("currentColumnType", currentColumnType);
				intent.putExtra("bitmapUrl", newsAdapter.getData()
						.get(index - 2).image);
				intent.putExtra("type", 0);
				startActivity(intent);
			}
		});
		newsAdapter = new HomeListAdapter(getActivity());
		newsAdapter.setData(newslist);

		news.setAdapter(newsAdapter);
		news.setXListViewListener(this);
		news.setPullLoadEnable(true);
		news.setPullRefreshEnable(true);
	}

	/**
	 * Handles column-list replies by appending them to menus and selecting the first column. It
	 * also serves as the Handler that delays refresh and load-more work.
	 */
	private Handler menuHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case FusionCode.RETURN_JSONOBJECT: {
				menus.addAll(RequestManager.getInstance().doGetColumnsResult(
						msg.obj.toString()));
				if (!menus.isEmpty()) {
					initGalleryMenu();
					currentColumnApi = menus.get(0).api;
					currentColumnType = menus.get(0).type;
					initNewsData();
				}
			}
				break;
			case FusionCode.NETWORK_ERROR:
			case FusionCode.NETWORK_TIMEOUT_ERROR:// 网络连接超时
				ProgressDialogUtil.getInstance().closeProgressDialog();
				ToastUtil.getInstance().showShotToast(
						getActivity().getResources().getString(
								R.string.NETWORK_TIMEOUT));
				break;
			}
		};
	};

	private Handler newsHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Stops both pull animations and stamps the refresh time before looking at the result,
			// so an error reply also ends the spinner.
			isRefresh = false;
			news.stopRefresh();
			news.stopLoadMore();
			news.setRefreshTime(Util.getDetailTime(System.currentTimeMillis()
					+ ""));
			switch (msg.what) {

			case FusionCode.RETURN_JSONOBJECT: {

				pageNews = RequestManager.getInstance().doGetNewlistResult(
						msg.obj.toString());

				// Page 1 replaces the rows and later pages append. A reply with curpage 1 and 10
				// items shows those 10 items; a following reply with curpage 2 brings the total to
				// 20.
				if (!pageNews.getNewslist().isEmpty()) {
					if (pageNews.getCurpage() == 1) {
						newsAdapter.getData().clear();
					}
					newsAdapter.addData(pageNews.getNewslist());
					newsAdapter.notifyDataSetChanged();

					if (isChangeTab) {
						news.setSelection(0);
					}

				} else {
					// An empty page 1 leaves no rows of the column before.
					if (pageNews.getCurpage() == 1) {
						newsAdapter.getData().clear();
						newsAdapter.notifyDataSetChanged();
					}
					// 未获取到新闻列表
					ToastUtil.getInstance().showShotToast("未获取到新闻列表");
				}

				// 是否可以分页
				if (pageNews.getCurpage() == pageNews.getTotalpage()) {
					news.setPullLoadEnable(false);
				} else {
					news.setPullLoadEnable(true);
				}

				ProgressDialogUtil.getInstance().closeProgressDialog();
			}
				break;
			case FusionCode.NETWORK_ERROR:
			case FusionCode.NETWORK_TIMEOUT_ERROR:// 网络连接超时
				ProgressDialogUtil.getInstance().closeProgressDialog();
				// A reply after the user left finds the fragment detached, without resources.
				if (isAdded()) {
					ToastUtil.getInstance().showShotToast(
							getResources().getString(R.string.NETWORK_TIMEOUT));
				}
				break;
			}
		}
	};

	/**
	 * Shows the progress dialog unless it is already visible, then asks for page 1 of the current
	 * column. newsHandler closes the dialog when the reply arrives.
	 */
	private void initNewsData() {
		if (!ProgressDialogUtil.getInstance().isShowing()) {
			ProgressDialogUtil.getInstance().showProgressDialog(getActivity(),
					true);
		}

		sendRequest(1);
	}

	// 新闻栏目菜单
	private void initGalleryMenu() {
		Log.d(TAG, "initGalleryMenu");
		List<String> strlist = new ArrayList<String>();
		for (ColumnInfo ci : menus) {
			strlist.add(ci.getName());
		}
		galleryMenu = new MyGalleryMenu(getActivity(),
				strlist.toArray(new String[strlist.size()]), strlist.size());
		galleryMenu.setMsgHandler(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// The menu reports the tapped tab as msg.what, which is used as an index into
				// menus.
				int position = msg.what;
				currentColumnApi = menus.get(position).api;
				currentColumnType = menus.get(position).type;
				isChangeTab = true;
				initNewsData();
			}
		});
		RelativeLayout galleryMenuContainer = (RelativeLayout) layout_view
				.findViewById(R.id.relative_menu_container);
		galleryMenuContainer.addView(galleryMenu.getView());
		if (menus.size() == 1) {
			galleryMenuContainer.setVisibility(View.GONE);
		}
	}

	// 初始化栏目菜单
	private void initMenuData() {
		// Cleared so that a second onCreateView on the same instance does not add the columns
		// twice.
		menus.clear();

		LeftMenuItem currentItem = null;

		for (LeftMenuItem item : LeftMenuItem.leftMenus) {
			if (menuId == item.id) {
				currentItem = item;
				break;
			}
		}

		if (currentItem != null) {
			String child = currentItem.childObj;
			// When hasChild is 1, childObj is a JSON array of objects, each with type, api and
			// name strings.
			if (currentItem.hasChild == 1) {
				try {
					JSONArray jsonArray = new JSONArray(child);
					for (int k = 0; k < jsonArray.length(); k++) {
						JSONObject jsonobj = jsonArray.getJSONObject(k);
						String type = jsonobj.getString("type");
						String api = jsonobj.getString("api");
						String name = jsonobj.getString("name");
						ColumnInfo columnInfo = new ColumnInfo();
						columnInfo.type = type;
						columnInfo.api = api;
						columnInfo.name = name;
						Util.LOG("===============columnInfo",
								columnInfo.toString());
						menus.add(columnInfo);
					}
					if (!menus.isEmpty()) {
						initGalleryMenu();
						currentColumnApi = menus.get(0).api;
						currentColumnType = menus.get(0).type;
						initNewsData();
					}
					// Returns so the single-api branch below is not tried for an entry that has
					// children.
					return;
				} catch (Exception e) {
				}
			} else if (!Util.isEmpty(currentItem.api)) {
				// An entry without children but with an api loads that api's first 10 items
				// directly. No gallery menu is built and no progress dialog is shown.
				currentColumnApi = currentItem.api;
				currentColumnType = currentItem.type;
				RequestManager.getInstance()
						.sendGetNewlistRequst(newsHandler, false,
								currentItem.api, 1, 10);
			}
		}
	}

	/**
	 * Shows the title and summary of each newslist item in the news_item layout, reusing rows
	 * through ViewHolder. getItem returns the position itself, not the item.
	 */
	class NewsAdapter extends BaseAdapter {

		private LayoutInflater layoutInflater = LayoutInflater
				.from(getActivity());

		public NewsAdapter() {
		}

		public int getCount() {
			return newslist.size();
		}

		public Object getItem(int index) {
			return index;
		}

		public long getItemId(int index) {
			return index;
		}

		public View getView(int index, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.news_item, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.introduce = (TextView) convertView
						.findViewById(R.id.introduce);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			NewsItem newsItem = newslist.get(index);
			holder.name.setText(newsItem.title);
			holder.introduce.setText(newsItem.summary);
			return convertView;
		}

	}

	public final class ViewHolder {
		public TextView name;
		public TextView introduce;
	}

	private void sendRequest(int requestPage) {
		// The page size is fixed at 10, which matches the request made in initMenuData.
		int itemCount = 10;
		RequestManager.getInstance().sendGetNewlistRequst(newsHandler, false,
				currentColumnApi, requestPage, itemCount);
	}

	// REGION_XLISTVIEW边滚动边触发的事件
	public void onUpdateXList(boolean isloading) {
		Log.d(TAG, "onUpdateXList : " + isloading);
		// While an earlier pull is pending, a new pull only ends its own animations and sends no
		// request.
		if (isRefresh) {
			news.stopRefresh();
			news.stopLoadMore();
			news.setRefreshTime(Util.getDetailTime(System.currentTimeMillis()
					+ ""));
		} else {
			if (isloading) {
				isRefresh = true;
				// A null pageNews means no page has arrived yet. In both this case and the
				// last-page case, no request is sent and isRefresh is set back to false.
				if (pageNews == null
						|| pageNews.getCurpage() >= pageNews.totalpage) {
					// 已经没有更多了
					isRefresh = false;
					news.stopRefresh();
					news.stopLoadMore();
					news.setRefreshTime(Util
							.getDetailTime(System.currentTimeMillis() + ""));
				} else {
					sendRequest(pageNews.getCurpage() + 1);
				}
			} else {
				// Refresh always asks for page 1, and newsHandler then replaces the current rows.
				isRefresh = true;
				sendRequest(1);
			}
		}
	}

	/**
	 * 刷新
	 */
	@Override
	public void onRefresh() {
		isChangeTab = false;
		// Delayed by LogicFace.delayMillis through menuHandler, so onUpdateXList runs later on
		// that handler's thread rather than inside the list callback.
		menuHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onUpdateXList(false);
			}
		}, LogicFace.delayMillis);
	}

	/**
	 * 加载
	 */
	@Override
	public void onLoadMore() {
		isChangeTab = false;
		menuHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onUpdateXList(true);
			}
		}, LogicFace.delayMillis);
	}
}
