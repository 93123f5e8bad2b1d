/*
 * Shows a pull-to-refresh, paged list of TV news items for one left-menu entry, which can be split
 * into columns picked from a horizontal gallery strip. onCreateView finds the menu entry and reads
 * its columns from embedded JSON, or uses the entry's own api. It then wires up the list, and
 * every page request goes to RequestManager with tvHandler as the reply target. tvHandler merges
 * each reply into the adapter: page 1 replaces the rows, later pages append to them, and it
 * switches between the list and a no-data label. The handlers, menu callbacks and pull listeners
 * share currentColumnApi, currentColumnType, pageNews, isRefresh and isChangeTab, so each new
 * column or refresh starts again from page 1.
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
 * Acts as its own list's XListView listener, so pull-down and pull-up gestures arrive at onRefresh
 * and onLoadMore.
 */
public class TvFragment extends BaseFragment implements XListView.IXListViewListener {
    /** Debug tag. */
    private static final String TAG = "TvFragment";

    /** Menu information. */
    protected int menuId;

    /** Menu Gallery. */
    private MyGalleryMenu galleryMenu = null;
    /** Menu list. */
    private List<ColumnInfo> menus = new ArrayList<ColumnInfo>();
    /** News data. */
    private List<NewsItem> newslist = new ArrayList<NewsItem>();
    /** News list view. */
    private XListView news;
    /** News data adapter. */
    private HomeListAdapter newsAdapter;
    /** News page information. */
    private PageNews pageNews;
    /** Current column api. */
    private String currentColumnApi;
    /** Current column type. */
    private String currentColumnType;
    /** No data info. */
    private TextView noDataInfo;
    /** Is change tab. */
    private boolean isChangeTab = false;
    /** Is request data. */
    private boolean isRefresh;
    
    /** News handler. */
    private Handler tvHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // isRefresh marks a pull request in flight; each reply, success or error, clears it
            // and stops both pull animations so the next gesture can send a new request.
            isRefresh = false;
            news.stopRefresh();
            news.stopLoadMore();
            news.setRefreshTime(Util.getDetailTime(System.currentTimeMillis() + ""));
            switch (msg.what) {
            case FusionCode.RETURN_JSONOBJECT:
                // pageNews is kept for onUpdateXList, which reads its current and total page to
                // choose the next page to request.
                pageNews =
                    RequestManager.getInstance().doGetTvslistResult(msg.obj.toString());
                if (!pageNews.getNewslist().isEmpty()) {
                    // Page 1 replaces the rows, as after a refresh or column change, while any
                    // later page is appended; e.g. curpage 1 clears and adds 10 rows, then curpage
                    // 2 adds 10 more for 20.
                    if (pageNews.getCurpage() == 1) {
                        newsAdapter.getData().clear();
                    }
                    newsAdapter.addData(pageNews.getNewslist());
                    newsAdapter.notifyDataSetChanged();
                    // Rows bring the list back if an empty page of another column hid it.
                    news.setVisibility(View.VISIBLE);
                    noDataInfo.setVisibility(View.GONE);
                    // Only a column switch scrolls back to the first row; pull gestures clear
                    // isChangeTab first, so a refresh keeps the scroll position.
                    if (isChangeTab) {
                        news.setSelection(0);
                    }
                } else {
                    // An empty later page leaves the rows already loaded on screen and only shows
                    // the toast.
                    if (pageNews.getCurpage() == 1) {
                        news.setVisibility(View.GONE);
                        noDataInfo.setVisibility(View.VISIBLE);
                    }
                    ToastUtil.getInstance().showShotToast("未获取到新闻列表");
                }
                // Load-more stays on until the last page arrives: curpage 3 of totalpage 3 turns
                // it off, while curpage 2 of 3 keeps it on.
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
                // Falls through to default, which only breaks. A fragment the user has left is
                // detached and has no resources.
                if (isAdded()) {
                    ToastUtil.getInstance().showShotToast(getResources().getString(R.string.NETWORK_TIMEOUT));
                }
            default:
                break;
            }
        }
    };

    /** Menu list and first menu News data. */
    private Handler menuHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case FusionCode.RETURN_JSONOBJECT:
                // Columns are appended to menus without clearing, and the first one becomes the
                // current column before its news is requested.
                menus.addAll(RequestManager.getInstance().doGetColumnsResult(msg.obj.toString()));
                if (!menus.isEmpty()) {
                    initGalleryMenu();
                    currentColumnApi = menus.get(0).api;
                    currentColumnType = menus.get(0).type;
                    // load first menu news
                    initNewsData();
                }
                break;
            case FusionCode.NETWORK_ERROR:
            case FusionCode.NETWORK_TIMEOUT_ERROR:
                ProgressDialogUtil.getInstance().closeProgressDialog();
                ToastUtil.getInstance().showShotToast(
                    getActivity().getResources().getString(R.string.NETWORK_TIMEOUT));
        }
        }
    };

    /**  Adapter for listView. */
    class NewsAdapter extends BaseAdapter {
        /** LayoutInflater. */
        private LayoutInflater layoutInflater;

        public NewsAdapter() {
            layoutInflater = LayoutInflater.from(getActivity());
        }

        @Override
        public int getCount() {
            // The row count follows newslist directly, the same list getView reads by position.
            return newslist.size();
        }

        @Override
        public Object getItem(int position) {
            // getItem returns the position itself, not the NewsItem.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View  getView(final int position, View convertView, final ViewGroup parent) {
            ViewHolder holder;
            // A recycled row keeps its ViewHolder in its tag, so findViewById runs only when a row
            // is first inflated.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.news_item, null);
                holder = new ViewHolder();
                holder.name = (TextView)convertView.findViewById(R.id.name);
                holder.introduce = (TextView)convertView.findViewById(R.id.introduce);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            /** setting value. */
            NewsItem info = newslist.get(position);
            holder.name.setText(info.title);
            holder.introduce.setText(info.summary);
            return  convertView;
        }
    }

    /**
     * Caches a row's title and summary views between getView calls.
     */
    public final class ViewHolder {
        public TextView name;
        public TextView introduce;
    }

    /** Init menu style MyGalleryMenu. */
    private void initGalleryMenu() {
        Log.d(TAG, "initGalleryMenu");
        // Names are collected in the order of menus, so the gallery's item index equals the index
        // into menus.
        List<String> strlist = new ArrayList<String>();
        for (ColumnInfo info : menus) {
            strlist.add(info.getName());
        }
        int size = strlist.size();
        galleryMenu = new MyGalleryMenu(getActivity(), strlist.toArray(new String[size]), size);
        // The gallery reports a pick with msg.what holding the column index; the switch sets
        // isChangeTab so the reply scrolls to the top, and reloads page 1 of the new column.
        galleryMenu.setMsgHandler(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                int position = msg.what;
                isChangeTab = true;
                currentColumnApi = menus.get(position).api;
                currentColumnType = menus.get(position).type;
                Util.LOG("=================currentColumnApi", currentColumnApi);
                Util.LOG("=================currentColumnType", currentColumnType);
                initNewsData();
            }
        });
        RelativeLayout galleryMenuContainer =
            (RelativeLayout)layout_view.findViewById(R.id.relative_menu_container);
        galleryMenuContainer.addView(galleryMenu.getView());
        // only one menu
        if (menus.size() == 1) {
            galleryMenuContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: getMenuId sets menuId before initMenuData looks the entry up, and
        // initMenuData needs layout_view for the strip. initView sets news and newsAdapter after
        // initMenuData has sent its first request, so tvHandler must only run after onCreateView
        // returns.
        layout_view = inflater.inflate(R.layout.layout_fragment_work, container, false);
        getMenuId();
        initMenuData();
        initView();
        return layout_view;
    }

    @Override
    public Fragment getInstance(Object... params) {
        // params are ignored; each call makes a new fragment whose menuId is set again in
        // onCreateView.
        return new TvFragment();
    }

    private void initView() {
        noDataInfo = (TextView) layout_view.findViewById(R.id.no_data);
        noDataInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "no data, so refresh data.");
                // Tapping the no-data label retries page 1 of the current column and shows the
                // list again first; unlike initNewsData, it opens no progress dialog.
                news.setVisibility(View.VISIBLE);
                noDataInfo.setVisibility(View.GONE);
                sendRequest(1);
            }
        });
        news = (XListView) layout_view.findViewById(R.id.news);
        news.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,  int position, long id) {
                Intent intent = new Intent(getActivity(), TvInfoActivity.class);
                // The click position is two above the adapter index, so position 2 opens data item
                // 0; that item's id, image and summary, plus the column type, go to the detail
                // screen.
                intent.putExtra("id", newsAdapter.getData().get(position - 2).id);
                intent.putExtra("currentColumnType", currentColumnType);
                intent.putExtra("bitmapUrl", newsAdapter.getData().get(position - 2).image);
                intent.putExtra("summary", newsAdapter.getData().get(position - 2).summary);
                startActivity(intent);
            }
        });
        newsAdapter = new HomeListAdapter(getActivity());
        newsAdapter.setData(newslist);
        news.setAdapter(newsAdapter);
        news.setXListViewListener(this);
        news.setPullLoadEnable(true); // can auto load more
        news.setPullRefreshEnable(true);
        
    }

    protected void getMenuId() {
        // If no left menu has id FusionCode.ID_TV, menuId keeps its earlier value, 0 on a new
        // instance, and initMenuData then matches only an entry with id 0.
        for (LeftMenuItem item : LeftMenuItem.leftMenus) {
            if (FusionCode.ID_TV == item.id) {
                menuId = item.id;
                break;
            }
        }
    }

    /** Load news data. */
    private void initNewsData() {
        // The check keeps a second dialog from opening when a column is picked while one is
        // already showing.
        if (!ProgressDialogUtil.getInstance().isShowing()) {
            ProgressDialogUtil.getInstance().showProgressDialog(getActivity(), true);
        }
        sendRequest(1);
    }

    /** Load news menu info, selector and content. */
    private void initMenuData() {
        LeftMenuItem currentItem = null;
        // menus is a field of the fragment and outlives the view, so without clearing, a recreated
        // view would append the columns a second time.
        menus.clear();
        for (LeftMenuItem item : LeftMenuItem.leftMenus) {
            if (menuId == item.id) {
                currentItem = item;
                break;
            }
        }
        if (currentItem != null) {
            String child = currentItem.childObj;
            // A menu with children lists its columns as a JSON array in childObj. Without
            // children, its own api becomes the current column and its page 1 of 10 is loaded.
            if (currentItem.hasChild == 1) {
                // On a parse error, columns parsed before it stay in menus, but no menu strip is
                // built and no news is loaded; the no-list toast tells the user.
                try {
                    JSONArray jsonArray = new JSONArray(child);
                    for (int k = 0; k < jsonArray.length(); k++) {
                        JSONObject jsonobj = jsonArray.getJSONObject(k);
                        // getString throws when type, api or name is missing, which ends the loop
                        // at that column and jumps to the catch.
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
                        // load first menu news
                        initNewsData();
                    }
                } catch (Exception e) {
                    ToastUtil.getInstance().showShotToast("未获取到新闻列表");
                }
            } else {
                // An entry with no children and an empty api loads nothing, leaving the list empty
                // with no dialog or toast.
                if (!Util.isEmpty(currentItem.api)) {
                    currentColumnApi = currentItem.api;
                    currentColumnType = currentItem.type;
                    // This path sends page 1 directly, without opening a progress dialog.
                    RequestManager.getInstance().sendGetNewlistRequst(tvHandler, false, currentItem.api, 1, 10);
                }
            }
        }
    }
    
    /**
     * Request news data of the given page for the current menu column.
     * 
     * @param requestPage : page to request
     */
    private void sendRequest(int requestPage) {
        // Every page asks for 10 items with replies sent to tvHandler, and the column is whatever
        // currentColumnApi holds at the moment of sending.
        RequestManager.getInstance().sendGetNewlistRequst(tvHandler, false, currentColumnApi, requestPage, 10);
    }
    
    /** Update the XListView list. */
    public void onUpdateXList(boolean load) {
        Log.d(TAG, "onUpdateXList : " + load);
        // While a request is in flight, a new gesture sends nothing and only stops its own
        // animation, so pulls cannot stack requests.
        if (isRefresh) {
            news.stopRefresh();
            news.stopLoadMore();
            news.setRefreshTime(Util.getDetailTime(System.currentTimeMillis() + ""));
        } else if (load) {
            isRefresh = true;
            // The next page is requested only while the last reply was not the final page: curpage
            // 2 of totalpage 5 asks for page 3. With no reply yet (pageNews null) or at the last
            // page, the gesture just ends.
            if ((pageNews != null) && (pageNews.getCurpage() < pageNews.totalpage)) {
                sendRequest(pageNews.getCurpage() + 1);
            } else {
                isRefresh = false;
                news.stopRefresh();
                news.stopLoadMore();
                news.setRefreshTime(Util.getDetailTime(System.currentTimeMillis() + ""));
            }
        } else {
            // A pull-down refresh always starts again at page 1, which tvHandler treats as
            // replacing all rows.
            isRefresh = true;
            sendRequest(1);
        }
    }

    @Override
    public void onRefresh() {
        isChangeTab = false;
        // The update runs after LogicFace.delayMillis, through menuHandler's queue rather than at
        // once.
        menuHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onUpdateXList(false);
            }
        }, LogicFace.delayMillis);
    }

    @Override
    public void onLoadMore() {
        // Works like onRefresh, but asks onUpdateXList for the next page instead of page 1.
        isChangeTab = false;
        menuHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onUpdateXList(true);
            }
        }, LogicFace.delayMillis);
    }
}
