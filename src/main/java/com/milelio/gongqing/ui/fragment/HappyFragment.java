/*
 * Shows a paged news list for one left-menu section, which may be split into sub-columns picked
 * from a horizontal gallery menu. onCreateView finds the section id, builds the columns from the
 * section's child JSON (or uses the section's own api), and then sets up the list. Each list
 * request goes to happyHandler, which replaces rows on page 1, appends rows on later pages,
 * switches the empty-state text and turns load-more on or off. Pull-to-refresh and load-more run
 * after a delay on menuHandler and pass through onUpdateXList, where isRefresh drops overlapping
 * pulls. currentColumnApi and currentColumnType are set when a column is chosen and read by every
 * request and item click.
 */
package com.milelio.gongqing.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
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
import com.milelio.gongqing.ui.base.BaseFragment;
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
 * 乐生活
 * 
 */
public class HappyFragment extends BaseFragment implements XListView.IXListViewListener {
	
	private static final String TAG = "HappyFragment";
	
	private XListView news;
	private TextView noDataInfo;

    private MyGalleryMenu galleryMenu = null;
    /**
     * Columns in gallery order, so a gallery position k selects menus.get(k).
     */
    private List<ColumnInfo> menus = new ArrayList<ColumnInfo>();//菜单
    private HomeListAdapter newsAdapter;
    protected int menuId;

	/**
	 * True while a pull-triggered request is pending; happyHandler clears it on every reply,
	 * success or error.
	 */
	private boolean isRefresh = false;
	/**
	 * Last parsed page; its current page number decides which page load-more asks for next.
	 */
	private PageNews pageNews;

	private String currentColumnApi;
	private String currentColumnType;

    /**
     * Set when a column is picked and cleared by refresh or load-more, so only a column switch
     * scrolls the list back to the top.
     */
    private boolean isChangeTab = false;

	/**
	 * Handed to the adapter by setData and read directly by NewsAdapter.
	 */
	private List<NewsItem> newslist = new ArrayList<NewsItem>();
	
	
	/** 获取栏目列表handle */
	private Handler menuHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case FusionCode.RETURN_JSONOBJECT:
				// Parsed columns are appended, so a second reply adds to the columns already held
				// instead of replacing them.
				menus.addAll(RequestManager.getInstance().doGetColumnsResult(msg.obj.toString()));
                if (!menus.isEmpty()) {
                    initGalleryMenu();
                    currentColumnApi = menus.get(0).api;
                    currentColumnType = menus.get(0).type;

                    initNewsData();
                }
				break;
			// Falls through so that both error codes close the dialog and show the timeout text.
			case FusionCode.NETWORK_ERROR:

			case FusionCode.NETWORK_TIMEOUT_ERROR:
				ProgressDialogUtil.getInstance().closeProgressDialog();
				ToastUtil.getInstance().showShotToast(getActivity().getResources().getString(R.string.NETWORK_TIMEOUT));
				break;
			}
		}
	};


    /** 请求列表handle */
	private Handler happyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
            // Runs before the switch so that errors also stop the pull indicators and unblock the
            // next pull in onUpdateXList.
            isRefresh = false;
			news.stopRefresh();
			news.stopLoadMore();
			news.setRefreshTime(Util.getDetailTime(String.valueOf(System.currentTimeMillis())));
			switch (msg.what) {
			case FusionCode.RETURN_JSONOBJECT:
                pageNews = RequestManager.getInstance().doGetHappylistResult(msg.obj.toString());
                if (!pageNews.getNewslist().isEmpty()) {
                    // Page 1 replaces the rows of an earlier column or refresh; later pages are
                    // appended.
                    if (pageNews.getCurpage() == 1) {
                        newsAdapter.getData().clear();
                    }
                    newsAdapter.addData(pageNews.getNewslist());
                    newsAdapter.notifyDataSetChanged();
                    // Rows bring the list back if an empty page of another column hid it.
                    news.setVisibility(View.VISIBLE);
                    noDataInfo.setVisibility(View.GONE);
                    if (isChangeTab) {
                        news.setSelection(0);
                    }
                } else {
                    // An empty later page leaves the loaded rows visible; only an empty first page
                    // shows the no-data text.
                    if (pageNews.getCurpage() == 1 ) {
                        news.setVisibility(View.GONE);
                        noDataInfo.setVisibility(View.VISIBLE);
                    }
                    ToastUtil.getInstance().showShotToast("未获取到新闻列表");
                }

				// For example, curpage 3 of totalpage 3 turns load-more off, and curpage 2 of 3
				// leaves it on.
				if (pageNews.getCurpage() == pageNews.getTotalpage()) {
					news.setPullLoadEnable(false);
				} else {
					news.setPullLoadEnable(true);
				}

				ProgressDialogUtil.getInstance().closeProgressDialog();
				break;

			// Falls through to the timeout case, like menuHandler.
			case FusionCode.NETWORK_ERROR:

			case FusionCode.NETWORK_TIMEOUT_ERROR :
				ProgressDialogUtil.getInstance().closeProgressDialog();
				// A fragment the user has left is detached and has no resources.
				if (isAdded()) {
					ToastUtil.getInstance().showShotToast(getResources().getString(R.string.NETWORK_TIMEOUT));
				}

				break;
			}
		}

	};

    /**
     * 栏目菜单
     */
    private void initGalleryMenu() {
        Log.d(TAG, "initGalleryMenu");
        List<String> strlist = new ArrayList<String>();
        for (ColumnInfo info : menus) {
            strlist.add(info.getName());
        }
        int size = strlist.size();

        // Names are collected in menu order so the position reported by the gallery indexes back
        // into menus.
        galleryMenu = new MyGalleryMenu(getActivity(), strlist.toArray(new String[0]), size);
        galleryMenu.setMsgHandler(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The gallery reports the chosen position in msg.what, and that column's first
                // page is then requested.
                int position = msg.what;
                isChangeTab = true;
                currentColumnApi = menus.get(position).api;
                currentColumnType = menus.get(position).type;
                initNewsData();
            }
        });

        RelativeLayout galleryMenuContainer = (RelativeLayout) layout_view.findViewById(R.id.relative_menu_container);
        galleryMenuContainer.addView(galleryMenu.getView());

        // With a single column there is nothing to choose, so the bar is hidden and that column is
        // simply shown.
        if (menus.size() == 1) {
            galleryMenuContainer.setVisibility(View.GONE);
        }

    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		layout_view = inflater.inflate(R.layout.layout_fragment_work, container, false);
        // getMenuId must run first, because initMenuData matches menuId against the left menus and
        // finds nothing while it is still 0.
        getMenuId();
        initMenuData();
		initView();
		return layout_view;
	}

	@Override
	public Fragment getInstance(Object... data) {
		// The data arguments are ignored; each call returns a new, empty fragment.
		return new HappyFragment();
	}

	private void initView() {
		noDataInfo = (TextView) layout_view.findViewById(R.id.no_data);
		noDataInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                Log.d(TAG, "no data, so refresh data.");
                news.setVisibility(View.VISIBLE);
                noDataInfo.setVisibility(View.GONE);
				// Asks again for page 1 of the current column after the list is shown again.
				sendRequest(1);
			}
		});

		news = (XListView) layout_view.findViewById(R.id.news);
		news.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), HappyInfoActivity.class);
                // The clicked position is reduced by 2 to index the adapter data, so the first
                // data row is taken to sit at list position 2.
                intent.putExtra("id", newsAdapter.getData().get(position-2).id);
                intent.putExtra("currentColumnType", currentColumnType);
                intent.putExtra("bitmapUrl", newsAdapter.getData().get(position-2).image);
                intent.putExtra("summary", newsAdapter.getData().get(position-2).summary);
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
     * 获取Id（本栏目的菜单id为9）
     */
    protected void getMenuId() {
        // If no left-menu item has the happy id, menuId keeps its earlier value.
        for (LeftMenuItem item : LeftMenuItem.leftMenus) {
            if (FusionCode.ID_HAPPY == item.id) {
                menuId = item.id;
                break;
            }
        }

    }

    /**
     * 获取新闻列表
     */
    private void initNewsData() {
        // Opens the progress dialog only if it is not already open, so a column switch during
        // loading does not open a second one.
        if (!ProgressDialogUtil.getInstance().isShowing()) {
            ProgressDialogUtil.getInstance().showProgressDialog(getActivity(), true);
        }
        sendRequest(1);
    }

    /**
     * 获取菜单栏目
     */
    private void initMenuData() {
        LeftMenuItem currentItem = null;
        this.menus.clear();
        // If no item matches menuId, currentItem stays null and no request is sent.
        for (LeftMenuItem item : LeftMenuItem.leftMenus) {
            if (this.menuId == item.id) {
                currentItem = item;
                break;
            }
        }

        // 有子栏目则先创建栏目菜单，否则直接请求列表
        if (currentItem != null) {
            String child = currentItem.childObj;
            if (currentItem.hasChild == 1) {
                // 创建子类 菜单
                try {
                    // If any entry lacks type, api or name, the exception ends parsing before the
                    // gallery is built, so no list is requested.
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
                        Util.LOG("===============columnInfo", columnInfo.toString());
                        this.menus.add(columnInfo);
                    }
                    if (!menus.isEmpty()) {
                        initGalleryMenu();
                        currentColumnApi = menus.get(0).api;
                        currentColumnType = menus.get(0).type;

                        initNewsData();
                    }
                } catch (Exception e) {
                }
            } else {
                // A section without child columns asks for page 1 of its own api, 10 items per
                // page; an empty api sends nothing.
                if (!Util.isEmpty(currentItem.api)) {
                    currentColumnApi = currentItem.api;
                    currentColumnType = currentItem.type;
                    RequestManager.getInstance().sendGetNewlistRequst(happyHandler, false, currentItem.api, 1, 10);
                }
            }
        }
    }

    private void sendRequest(int requestPage) {
        // Always asks for 10 items per page from the current column's api, with happyHandler
        // receiving the reply.
        RequestManager.getInstance().sendGetNewlistRequst(happyHandler,false, currentColumnApi, requestPage, 10);
    }

    public void onUpdateXList(boolean load) {
        Log.d(TAG, "onUpdateXList : " + load);
        // A request is still pending, so this pull only stops the indicators and sends nothing.
        if (isRefresh) {
            news.stopRefresh();
            news.stopLoadMore();
            news.setRefreshTime(Util.getDetailTime(String.valueOf(System.currentTimeMillis())));
        } else if (load) {
            isRefresh = true;
            // For example, curpage 2 of totalpage 5 asks for page 3; on the last page, or before
            // any reply, the flag and indicators are reset.
            if (pageNews != null && pageNews.getCurpage() < pageNews.totalpage) {
                sendRequest(pageNews.getCurpage() + 1);
            } else {
                isRefresh = false;
                news.stopRefresh();
                news.stopLoadMore();
                news.setRefreshTime(Util.getDetailTime(String.valueOf(System.currentTimeMillis())));
            }
        } else {
            // Refresh always reloads page 1, which happyHandler then uses to replace the rows.
            isRefresh = true;
            sendRequest(1);
        }
    }

	@Override
	public void onRefresh() {
        isChangeTab = false;
		// Runs onUpdateXList on menuHandler's thread after LogicFace.delayMillis.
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
		// Same delay as onRefresh, but asks onUpdateXList for the next page.
		menuHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onUpdateXList(true);
			}
		}, LogicFace.delayMillis);
	}

	/**
	 * Fills each row with the title and summary of the NewsItem at the same index of newslist.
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
			// Returns the position itself rather than the NewsItem.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new row is inflated only when none is given for reuse; reused rows keep their
			// views in the tag.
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
	 * Holds the two text views of a row so a reused row needs no new findViewById lookups.
	 */
	public final class ViewHolder {
		public TextView name;
		public TextView introduce;
	}
}
