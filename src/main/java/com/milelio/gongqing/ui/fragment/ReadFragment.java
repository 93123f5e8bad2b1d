/*
 * Shows a paged list of news entries for the read entry of the left menu, split into column tabs
 * when that entry has children. onCreateView first looks up the menu item, then builds columns
 * from its child JSON, or uses the item's own api when it has none, and requests page 1.
 * booksHandler takes each page, replacing rows on page 1 and appending otherwise, and switches
 * between the list and the no-data text. Pull refresh and load more run after a delay and go
 * through onUpdateXList. currentColumnApi and currentColumnType hold the selected column and are
 * read by every request and item click.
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
 * 功能:阅读模块
 */

public class ReadFragment extends BaseFragment implements
        XListView.IXListViewListener {
    private static final String TAG = "ReadFragment";
    private MyGalleryMenu galleryMenu = null;
    /**
     * Set by getMenuId to FusionCode.ID_READ only when a left-menu item with that id exists;
     * otherwise it keeps its default of 0.
     */
    protected int menuId;
    private List<ColumnInfo> menus = new ArrayList<ColumnInfo>();
    private XListView news;
    private HomeListAdapter newsAdapter;
    /**
     * The same list is handed to the adapter through setData, so booksHandler changes it through
     * newsAdapter.getData().
     */
    private List<NewsItem> newslist = new ArrayList<NewsItem>();
    /**
     * Last parsed page; onUpdateXList reads its current and total page to choose the next request.
     */
    private PageNews pageNews;
    /**
     * True from the moment onUpdateXList sends a request until booksHandler handles any reply.
     */
    private boolean isRefresh;
    private TextView noDataInfo;
    private String currentColumnApi;
    /**
     * Set by a tab tap and cleared by refresh or load more, so the list jumps back to the top only
     * after switching columns.
     */
    private boolean isChangeTab = false;
    private String currentColumnType;

    /**
     * On a column-list reply it appends the parsed columns, builds the tabs and loads page 1 of
     * the first column, as initMenuData does for child JSON. onRefresh and onLoadMore also post
     * their delayed runnables through it.
     */
    private Handler menuHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case FusionCode.RETURN_JSONOBJECT:
                    menus.addAll(RequestManager.getInstance().doGetColumnsResult(msg.obj.toString()));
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
                    ToastUtil.getInstance().showShotToast(getActivity().getResources().getString(R.string.NETWORK_TIMEOUT));
                    break;

                default:
                    break;
            }
        }
    };
    private Handler booksHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every reply, success or error, resets isRefresh and stops both indicators, so the
            // list is never left showing a spinner.
            isRefresh = false;
            news.stopRefresh();
            news.stopLoadMore();
            news.setRefreshTime(Util.getDetailTime(System.currentTimeMillis() + ""));
            switch (msg.what) {
                case FusionCode.RETURN_JSONOBJECT:
                    pageNews = RequestManager.getInstance().doGetBookslistResult(msg.obj.toString());
                    if (!pageNews.getNewslist().isEmpty()) {
                        // Page 1 is a fresh load (start, refresh, tab change or retry), so old
                        // rows are dropped; later pages append, e.g. page 3 lands after the rows
                        // of pages 1 and 2.
                        if (pageNews.getCurpage() == 1) {
                            newsAdapter.getData().clear();
                        }
                        newsAdapter.addData(pageNews.getNewslist());
                        newsAdapter.notifyDataSetChanged();
                        news.setVisibility(View.VISIBLE);
                        noDataInfo.setVisibility(View.GONE);
                        if (isChangeTab) {
                            news.setSelection(0);
                        }
                    } else {

                        // An empty later page keeps the rows already shown; only an empty first
                        // page swaps the list for the no-data text.
                        if (pageNews.getCurpage() == 1) {
                            news.setVisibility(View.GONE);
                            noDataInfo.setVisibility(View.VISIBLE);
                        }
                        ToastUtil.getInstance().showShotToast("未获取到新闻列表");
                    }
                    // Load more is off on the last page: curpage 2 of totalpage 2 disables it, and
                    // 1 of 2 enables it.
                    if (pageNews.getCurpage() == pageNews.getTotalpage()) {
                        news.setPullLoadEnable(false);
                    } else {
                        news.setPullLoadEnable(true);
                    }
                    ProgressDialogUtil.getInstance().closeProgressDialog();
                    break;
                case FusionCode.NETWORK_ERROR:
                case FusionCode.NETWORK_TIMEOUT_ERROR:
                    ProgressDialogUtil.getInstance().closeProgressDialog();
                    // getResources throws when the fragment is no longer attached, so the toast is
                    // skipped in that case.
                    if (isAdded()) {
                        ToastUtil.getInstance().showShotToast(getResources().getString(R.string.NETWORK_TIMEOUT));
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Builds one tab per column name, in menu order. A tap delivers the tab index as msg.what,
     * which selects that column and reloads page 1 with isChangeTab set.
     */
    private void initGalleryMenu() {
        Log.d(TAG, "initGalleryMenu");
        List<String> strlist = new ArrayList<String>();
        for (ColumnInfo info : menus) {
            strlist.add(info.getName());
        }
        int size = strlist.size();
        galleryMenu = new MyGalleryMenu(getActivity(), strlist.toArray(new String[size]),size);
        galleryMenu.setMsgHandler(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                int position = msg.what;
                currentColumnApi = menus.get(position).api;
                currentColumnType = menus.get(position).type;
                isChangeTab = true;
                initNewsData();
            }
        });
        RelativeLayout galleryMenuContainer = (RelativeLayout) layout_view.findViewById(R.id.relative_menu_container);
        galleryMenuContainer.addView(galleryMenu.getView());
        // With a single column the tab bar is added but hidden, since there is nothing to switch
        // between.
        if (menus.size() == 1) {
            galleryMenuContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout must exist before initMenuData, which may look up the tab container in it.
        // getMenuId must also come first, because initMenuData finds the item by menuId.
        layout_view = inflater.inflate(R.layout.layout_fragment_work, container, false);
        getMenuId();
        initMenuData();
        initView();
        return layout_view;
    }

    @Override
    public Fragment getInstance(Object... args) {
        // Ignores args and always returns a new instance.
        Log.d(TAG, "GameFragment getInstance");
        return new ReadFragment();
    }

    private void initView() {
        noDataInfo = (TextView) layout_view.findViewById(R.id.no_data);
        noDataInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the no-data text shows the list again and reloads page 1 of the current
                // column.
                Log.d(TAG, "no data, so refresh data.");
                news.setVisibility(View.VISIBLE);
                noDataInfo.setVisibility(View.GONE);
                sendRequest(1);
            }
        });

        news = (XListView) layout_view.findViewById(R.id.news);
        news.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Opens the detail screen with the tapped row's id and the current column type.
                Intent intent = new Intent(getActivity(),
                        BookInfoActivity.class);
                intent.putExtra("id", newsAdapter.getData().get(position - 2).id); // list positions are offset by 2 from the adapter data
                intent.putExtra("currentColumnType", currentColumnType);
                startActivity(intent);
            }
        });

        newsAdapter = new HomeListAdapter(getActivity());
        newsAdapter.setData(newslist);
        news.setAdapter(newsAdapter);
        // The fragment itself receives refresh and load-more callbacks.
        news.setXListViewListener(this);
        news.setPullLoadEnable(true);
        news.setPullRefreshEnable(true);
    }

    /**
     * The loop only confirms that an ID_READ item exists. If none does, menuId stays 0.
     */
    protected void getMenuId() {
        for (LeftMenuItem item : LeftMenuItem.leftMenus) {
            if (FusionCode.ID_READ == item.id) {
                menuId = item.id;
                break;
            }
        }
    }

    /**
     * Shows the progress dialog unless one is already up, then loads page 1. The dialog is closed
     * by booksHandler on a page or error reply.
     */
    private void initNewsData() {
        if (!ProgressDialogUtil.getInstance().isShowing()) {
            ProgressDialogUtil.getInstance().showProgressDialog(getActivity(), true);
        }
        sendRequest(1);

    }

    /**
     * Rebuilds menus for the read item. With children, columns come from its child JSON and tabs
     * are built. Without children, the item's own api is requested directly.
     */
    private void initMenuData() {
        LeftMenuItem currentItem = null;
        menus.clear();
        for (LeftMenuItem item : LeftMenuItem.leftMenus) {
            if (menuId == item.id) {
                currentItem = item;
                break;
            }
        }
        if (currentItem != null) {
            String child = currentItem.childObj;
            // hasChild 1 means childObj is a JSON array of objects with type, api and name. A
            // missing key or bad JSON throws, shows a toast and builds no tabs, leaving any
            // columns parsed before the failure in menus.
            if (currentItem.hasChild == 1) {
                try {
                    JSONArray jsonArray = new JSONArray(child);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonobj = jsonArray.getJSONObject(i);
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
                    if (!menus.isEmpty()) {
                        initGalleryMenu();
                        currentColumnApi = menus.get(0).api;
                        currentColumnType = menus.get(0).type;
                        initNewsData();
                    }
                } catch (Exception e) {
                    ToastUtil.getInstance().showShotToast("未获取到新闻列表");
                }
            } else {
                // Without children there are no tabs and no progress dialog. An item with no api
                // loads nothing, leaving currentColumnApi null.
                if (!Util.isEmpty(currentItem.api)) {
                    currentColumnApi = currentItem.api;
                    currentColumnType = currentItem.type;
                    RequestManager.getInstance().sendGetNewlistRequst(booksHandler,
                            false, currentItem.api, 1, 10);
                }
            }
        }

    }

    /**
     * Every request asks for 10 entries of the current column, and its reply goes to booksHandler.
     */
    private void sendRequest(int requestPage) {
        RequestManager.getInstance().sendGetNewlistRequst(booksHandler,
                false, currentColumnApi, requestPage, 10);
    }

    /**
     * Adapter over newslist showing each entry's title and summary; getItem and getItemId both
     * return the position.
     */
    class NewsAdapter extends BaseAdapter {

        private LayoutInflater layoutInflater = LayoutInflater.from(ReadFragment.this.getActivity());

        public int getCount() {
            return newslist.size();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A recycled row reuses the views cached in its tag instead of inflating and looking
            // them up again.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.news_item,
                        null);
                holder = new ViewHolder();
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.introduce = (TextView) convertView
                        .findViewById(R.id.introduce);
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

    public final class ViewHolder {
        public TextView name;
        public TextView introduce;
    }

    /**
     * load true fetches the next page, false fetches page 1. While a request is pending, only the
     * indicators are stopped. Example: curpage 2 of totalpage 5 requests page 3. On page 5 nothing
     * is sent and isRefresh is reset.
     */
    public void onUpdateXList(boolean load) {
        Log.d(TAG, "onUpdateXList : " + load);
        if (isRefresh) {
            news.stopRefresh();
            news.stopLoadMore();
            news.setRefreshTime(Util.getDetailTime(System.currentTimeMillis() + ""));
        } else {
            if (load) {
                isRefresh = true;
                if (pageNews != null
                        && pageNews.getCurpage() < pageNews.totalpage) {
                    sendRequest(pageNews.getCurpage() + 1);
                } else {
                    isRefresh = false;
                    news.stopRefresh();
                    news.stopLoadMore();
                    news.setRefreshTime(Util.getDetailTime(System.currentTimeMillis() + ""));
                }
            } else {
                isRefresh = true;
                sendRequest(1);
            }
        }
    }

    @Override
    public void onRefresh() {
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
}
