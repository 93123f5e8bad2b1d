/*
 * Shows a paged list of games or media items for one left-menu entry, choosing the game or media
 * path by TYPE. onCreateView lets the subclass's getMenuId() run first. initMenuData then either
 * splits the entry into columns shown as a gallery tab strip or uses the entry's own api, and both
 * routes ask RequestManager for page 1 with ten items. Replies arrive on handler, which merges
 * each page into gamelist or medialist, stops the list's refresh indicators and turns pull-to-load
 * off on the last page. Pull gestures go through onUpdateXList, guarded by isRefresh, and tapping
 * a game fetches its detail for GameInfoActivity.
 */
package com.milelio.gongqing.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.milelio.gongqing.bean.GameInfo;
import com.milelio.gongqing.bean.LeftMenuItem;
import com.milelio.gongqing.bean.MediaInfo;
import com.milelio.gongqing.bean.NewsItem;
import com.milelio.gongqing.bean.PageGames;
import com.milelio.gongqing.bean.PageMedias;
import com.milelio.gongqing.logic.LogicFace;
import com.milelio.gongqing.logic.RequestManager;
import com.milelio.gongqing.ui.adapter.GameAdapter;
import com.milelio.gongqing.ui.adapter.MediaAdapter;
import com.milelio.gongqing.ui.fragment.GameInfoActivity;
import com.milelio.gongqing.ui.myview.MyGalleryMenu;
import com.milelio.gongqing.ui.myview.XListView;
import com.milelio.gongqing.util.ProgressDialogUtil;
import com.milelio.gongqing.util.ToastUtil;
import com.milelio.gongqing.util.Util;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseGameMediaFragment extends BaseFragment implements
		XListView.IXListViewListener, AdapterView.OnItemClickListener {

	
	private XListView news;
	protected int menuId;
	protected int TYPE;
	private MyGalleryMenu galleryMenu = null;
	private List<ColumnInfo> menus = new ArrayList<ColumnInfo>();

	private List<NewsItem> newslist = new ArrayList<NewsItem>();

	private List<GameInfo> gamelist = new ArrayList<GameInfo>();
	private List<MediaInfo> medialist = new ArrayList<MediaInfo>();
	private GameAdapter gameAdapter;
	private MediaAdapter mediaAdpter;
	/**
	 * Set while a refresh or load-more request is out; onUpdateXList ignores new pull gestures
	 * until handler clears it.
	 */
	private boolean isRefresh;
	private String currentColumnApi;
	private String currentColumnType;
	/**
	 * Last page parsed for each type; onUpdateXList reads its curpage and totalpage to pick the
	 * next page to request.
	 */
	private PageGames pageGames;
	private PageMedias pageMedias;
	/**
	 * True after a tab switch and false after a pull gesture; only the game path reads it, to
	 * scroll back to the top for a new column.
	 */
	private boolean isChangeTab = false;
	private TextView noDataInfo;

	 /**
	  * Runs first in onCreateView, before initMenuData reads menuId and before initView picks an
	  * adapter by TYPE.
	  */
	 protected abstract void getMenuId();

	/**
	 * Appends columns parsed from a JSON reply to menus and, if there are any, builds the tab
	 * strip and loads the first column; it is also the queue for the delayed pull callbacks below.
	 */
	private Handler menuHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case FusionCode.RETURN_JSONOBJECT:
				menus.addAll(RequestManager.getInstance().doGetColumnsResult(
						msg.obj.toString()));
				if (!menus.isEmpty()) {
					initGalleryMenu();
					currentColumnApi = menus.get(0).api;
					currentColumnType = menus.get(0).type;
					initNewsData();
				}
				break;
			case FusionCode.NETWORK_ERROR:
			case FusionCode.NETWORK_TIMEOUT_ERROR:
				ProgressDialogUtil.getInstance().closeProgressDialog();
				ToastUtil.getInstance().showShotToast(
						getActivity().getResources().getString(
								R.string.NETWORK_TIMEOUT));
				break;

			}
		}
	};
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The dialog closes on every reply, success or failure, whatever TYPE is.
			ProgressDialogUtil.getInstance().closeProgressDialog();
			if (TYPE == 1) {
				// game

				isRefresh = false;
				news.stopRefresh();
				news.stopLoadMore();
				news.setRefreshTime(Util.getDetailTime(System
						.currentTimeMillis() + ""));
				switch (msg.what) {

				case FusionCode.RETURN_JSONOBJECT:
					pageGames = RequestManager.getInstance()
							.doGetGamelistResult(msg.obj.toString());
					if (!pageGames.getGamelist().isEmpty()) {
						// Page 1 replaces the list and later pages append to it. An empty later
						// page leaves the list as it was and shows a toast.
						if (pageGames.getCurpage() == 1) {
							gamelist.clear();
						}
						gamelist.addAll(pageGames.getGamelist());
						gameAdapter.notifyDataSetChanged();
						if (isChangeTab) {
							news.setSelection(0);
						}
					} else {
						if (pageGames.getCurpage() == 1) {
							gamelist.clear();
							gameAdapter.notifyDataSetChanged();
						}
						ToastUtil.getInstance().showShotToast("未获取到游戏列表");
					}

					// Pull-to-load stays on until the page just shown is the last one; e.g.
					// curpage 2 of totalpage 2 turns it off, while 2 of 3 leaves it on.
					if (pageGames.getCurpage() == pageGames.getTotalpage()) {
						news.setPullLoadEnable(false);
					} else {
						news.setPullLoadEnable(true);
					}
					break;
				case FusionCode.NETWORK_ERROR:
				case FusionCode.NETWORK_TIMEOUT_ERROR:
					// A fragment the user has left is detached and has no resources.
					if (isAdded()) {
						ToastUtil.getInstance().showShotToast(
								getResources().getString(R.string.NETWORK_TIMEOUT));
					}
					break;
				}
			} else {
				isRefresh = false;
				news.stopRefresh();
				news.stopLoadMore();
				news.setRefreshTime(Util.getDetailTime(System
						.currentTimeMillis() + ""));
				switch (msg.what) {
				case FusionCode.RETURN_JSONOBJECT:
					pageMedias = RequestManager.getInstance()
							.doGetMedialistResult(msg.obj.toString());
					if (!pageMedias.getMedialist().isEmpty()) {
						if (pageMedias.getCurpage() == 1) {
							medialist.clear();
						}
						medialist.addAll(pageMedias.getMedialist());
						mediaAdpter.setList(medialist);
						mediaAdpter.notifyDataSetChanged();
						// Unlike the game path, the media list jumps to the top on every non-empty
						// page, including appended ones.
						news.setSelection(0);
					} else {
						if (pageMedias.getCurpage() == 1) {
							medialist.clear();
							mediaAdpter.notifyDataSetChanged();
						}
						ToastUtil.getInstance().showShotToast("未获取到媒体期刊列表");
					}

					if (pageMedias.getCurpage() == pageMedias.getTotalpage()) {
						news.setPullLoadEnable(false);
					} else {
						news.setPullLoadEnable(true);
					}
					break;
				case FusionCode.NETWORK_ERROR:
				case FusionCode.NETWORK_TIMEOUT_ERROR:
					ProgressDialogUtil.getInstance().closeProgressDialog();
					if (isAdded()) {
						ToastUtil.getInstance().showShotToast(
								getResources().getString(R.string.NETWORK_TIMEOUT));
					}
					break;
				}

			}

		}
	};

	/**
	 * Turns the column names into a gallery tab strip; its handler receives the tapped index as
	 * msg.what, switches currentColumnApi and currentColumnType to that column and reloads from
	 * page 1.
	 */
	private void initGalleryMenu() {
		List<String> strlist = new ArrayList<String>();
		for (ColumnInfo obj : menus) {
			strlist.add(obj.getName());
		}
		int size = strlist.size();
		galleryMenu = new MyGalleryMenu(getActivity(),
				strlist.toArray(new String[size]), size);
		galleryMenu.setMsgHandler(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				int position = msg.what;
				isChangeTab = true;
				currentColumnApi = menus.get(position).api;
				currentColumnType = menus.get(position).type;
				initNewsData();
			}
		});
		RelativeLayout galleryMenuContainer = (RelativeLayout) layout_view
				.findViewById(R.id.relative_menu_container);
		galleryMenuContainer.addView(galleryMenu.getView());
		// A single column needs no tabs, so the strip's container is hidden.
		if (menus.size() == 1)
			galleryMenuContainer.setVisibility(View.GONE);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// getMenuId runs before initMenuData, which matches menuId against LeftMenuItem.leftMenus,
		// and before initView, which chooses the adapter by TYPE.
		layout_view = inflater.inflate(R.layout.layout_fragment_work, container, false);
		getMenuId();
		initMenuData();
		initView();
		return layout_view;
	}

	private void initView() {
		noDataInfo = (TextView) layout_view.findViewById(R.id.no_data);
		// Tapping the no-data text brings the list back and retries page 1 of the current column.
		noDataInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				news.setVisibility(View.VISIBLE);
				noDataInfo.setVisibility(View.GONE);
				sendRequest(1);
			}
		});

		news = (XListView) layout_view.findViewById(R.id.news);
		news.setOnItemClickListener(this);
			// Both adapters are given the same list objects that handler clears and fills, so
			// notifyDataSetChanged is enough to show new pages.
			gameAdapter = new GameAdapter(getActivity());
			gameAdapter.setList(gamelist);
			mediaAdpter = new MediaAdapter(getActivity());
			mediaAdpter.setList(medialist);
			if(TYPE == 1){
				// game
				news.setAdapter(gameAdapter);
			}else{
				news.setAdapter(mediaAdpter);
			}
		news.setXListViewListener(this);
		news.setPullLoadEnable(true);
		news.setPullRefreshEnable(true);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only games open a detail screen; the list's two header rows come before gamelist.
		if(TYPE == 1){
		int gid = gamelist.get(position - 2).getId();
		ProgressDialogUtil.getInstance().showProgressDialog(getActivity(), true);
		RequestManager.getInstance().sendGamesContenRequst(gameDetailHandler,
				false, gid, FusionCode.OPT_GET_GAME_LIST_CONTENT);
		}
	}
	
	
	/**
	 * Opens GameInfoActivity with the parsed detail text under the "content" extra, or shows a
	 * toast on a network error.
	 */
	Handler gameDetailHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			ProgressDialogUtil.getInstance().closeProgressDialog();
			// After the user has left, the detail neither opens nor toasts.
			if (!isAdded())
				return;
			switch (msg.what) {

			case FusionCode.RETURN_JSONOBJECT:
				String content = RequestManager.getInstance().doGetGameDetailContenResult(msg.obj.toString());
				Intent in = new Intent(getActivity(), GameInfoActivity.class);
				in.putExtra("content", content);
				startActivity(in);
				break;
			case FusionCode.NETWORK_ERROR:
			case FusionCode.NETWORK_TIMEOUT_ERROR:
				ToastUtil.getInstance().showShotToast(
						getResources().getString(R.string.NETWORK_TIMEOUT));
				break;
			}
		};
	};

	/**
	 * Opens the progress dialog only if it isn't already showing, then requests page 1 of
	 * currentColumnApi.
	 */
	private void initNewsData() {
		if (!ProgressDialogUtil.getInstance().isShowing())
			ProgressDialogUtil.getInstance().showProgressDialog(getActivity(),
					true);
		sendRequest(1);
	}

	/** 获取左侧菜单详细信息 */
	private void initMenuData() {
		// Cleared first so the lookup starts from an empty column list.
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
			// hasChild 1 means childObj holds a JSON array of objects with type, api and name, one
			// per tab; e.g. two entries give two tabs, and the first one is loaded.
			if (currentItem.hasChild == 1) {
				// If parsing throws partway, the columns read so far stay in menus, but no tab
				// strip is built and nothing is requested.
				try {
					JSONArray jsonArray = new JSONArray(child);
					for(int k = 0;k<jsonArray.length();k++){
						JSONObject jsonobj = jsonArray.getJSONObject(k);
						String type = jsonobj.getString("type");
						String api = jsonobj.getString("api");
						String name = jsonobj.getString("name");
						ColumnInfo columnInfo = new ColumnInfo();
						columnInfo.type = type;
						columnInfo.api = api;
						columnInfo.name = name;
						Util.LOG("===============columnInfo", columnInfo.toString());
						menus.add(columnInfo);
						
					}
					if(!menus.isEmpty()){
						initGalleryMenu();
						currentColumnApi = menus.get(0).api;
						currentColumnType = menus.get(0).type;
						initNewsData();
					}
					
					
				} catch (Exception e) {
				}
			} else {
				// Without children the entry's own api is loaded directly, page 1 with ten items,
				// and no tab strip is built; an empty api sends nothing.
				String japi = currentItem.api;
				currentColumnApi = japi;
				if(!Util.isEmpty(japi)){
					RequestManager.getInstance().sendGameMedialistRequst(handler, false,
							japi, 1, 10, TYPE);
				}
			}
		}
	}

	/**
	 * Every list request asks for ten items from currentColumnApi and passes TYPE along, with
	 * replies going to handler.
	 */
	private void sendRequest(int page) {
		RequestManager.getInstance().sendGameMedialistRequst(handler, false,
				currentColumnApi, page, 10, TYPE);
	}

	/**
	 * While a request is out, a new gesture only stops the indicators. Load-more asks for the page
	 * after the last one parsed, e.g. curpage 3 of totalpage 5 gives page 4. At the last page, or
	 * before any page has arrived, it clears isRefresh and stops instead. Refresh always reloads
	 * page 1.
	 */
	public void onUpdateXList(boolean loadmore) {
		if (isRefresh) {
			news.stopRefresh();
			news.stopLoadMore();
			news.setRefreshTime(Util.getDetailTime(System.currentTimeMillis()
					+ ""));
			return;
		}
		if (loadmore) {
			isRefresh = true;
			int requestPage = 1;
			if (TYPE == 1) {
				if (pageGames != null && pageGames.getCurpage() < pageGames.totalpage) {
					requestPage = pageGames.getCurpage() + 1;
				} else {
					isRefresh = false;
					news.stopRefresh();
					news.stopLoadMore();
					news.setRefreshTime(Util.getDetailTime(System
							.currentTimeMillis() + ""));
					return;
				}
			} else {
				if (pageMedias != null
						&& pageMedias.getCurpage() < pageMedias.totalpage) {
					requestPage = pageMedias.getCurpage() + 1;
				} else {
					isRefresh = false;
					news.stopRefresh();
					news.stopLoadMore();
					news.setRefreshTime(Util.getDetailTime(System
							.currentTimeMillis() + ""));
					return;
				}
			}
			sendRequest(requestPage);
		} else {
			isRefresh = true;
			sendRequest(1);
		}
	}

	@Override
	public void onRefresh() {
		// A pull gesture clears isChangeTab so appended game pages keep their scroll position; the
		// actual work is posted to run after LogicFace.delayMillis.
		isChangeTab = false;
		menuHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onUpdateXList(false);
			}
		}, LogicFace.delayMillis);
	}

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

	/**
	 * Binds newslist items to news_item rows, reusing each row's ViewHolder through its tag;
	 * getItem returns the position, not the item.
	 */
	class NewsAdapter extends BaseAdapter {
		private LayoutInflater layoutInflater;

		public NewsAdapter() {
			layoutInflater = LayoutInflater.from(getActivity());
		}

		@Override
		public int getCount() {
			return newslist.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.news_item, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.introduce = (TextView) convertView.findViewById(R.id.introduce);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			NewsItem info = newslist.get(position);
			holder.name.setText(info.title);
			holder.introduce.setText(info.summary);
			return convertView;
		}
	}

	

	/**
	 * Caches a news row's title and summary views so getView can skip findViewById on recycled
	 * rows.
	 */
	public final class ViewHolder {
		public TextView name;
		public TextView introduce;

	}

}
