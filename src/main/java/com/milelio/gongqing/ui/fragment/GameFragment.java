/*
 * Shows a paged list of games, ten per page, in an XListView with pull-to-refresh and load-more.
 * initData requests page 1 behind a progress dialog. Every reply lands in handler, which stops the
 * list's spinners, merges the page into gamelist and turns load-more off on the last page.
 * onRefresh and onLoadMore call onUpdateXList after a delay, and the isRefresh flag keeps a second
 * pull from sending a request while one is pending. GameAdapter draws rows from gamelist, fetches
 * icons through PictureManager and sends a download tap to downloadGame.
 */
package com.milelio.gongqing.ui.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.milelio.gongqing.FusionCode;
import com.milelio.gongqing.R;
import com.milelio.gongqing.bean.GameInfo;
import com.milelio.gongqing.bean.PageGames;
import com.milelio.gongqing.logic.PictureManager;
import com.milelio.gongqing.logic.LogicFace;
import com.milelio.gongqing.logic.RequestManager;
import com.milelio.gongqing.ui.base.BaseFragment;
import com.milelio.gongqing.ui.myview.XListView;
import com.milelio.gongqing.util.ProgressDialogUtil;
import com.milelio.gongqing.util.ToastUtil;
import com.milelio.gongqing.util.Util;

import java.util.ArrayList;
import java.util.List;

public class GameFragment extends BaseFragment implements XListView.IXListViewListener {

    private XListView game;
    private GameAdapter gameAdapter;
    private LayoutInflater layoutInflater;
    /**
     * Rows shown by GameAdapter; cleared on a page-1 reply and appended to for later pages.
     */
    private List<GameInfo> gamelist = new ArrayList<GameInfo>();
    /**
     * True from the moment onUpdateXList sends a request until handler receives any reply.
     */
    private boolean isRefresh;
    /**
     * Last parsed page; its curpage and totalpage decide which page load-more asks for next.
     */
    private PageGames pageGames;

    private static final String TAG = "gamefragment";


    @Override
    public Fragment getInstance(Object... args) {
        Log.d(TAG,"GameFragment getInstance");
        return new GameFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG,"onCreateView container : " + container);
        // layout_view is the inherited root view in which initView looks up the list.
        layout_view = inflater.inflate(R.layout.game_fragment, container,false);
        initData();
        initView();
        return layout_view;
    }

    /**
     * Shared by every row's download button. The button's tag holds the row position set in
     * getView, which picks the game whose URL is opened.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Log.d(TAG,"download url : " + gamelist.get((Integer)v.getTag()).getUrl());
            downloadGame(gamelist.get((Integer)v.getTag()).getUrl());
        }
    };

    private void downloadGame(String url){
        Log.d(TAG,"url : " + url);
        // Any failure to parse the URL or start the view intent, such as having no app for it, is
        // printed and ignored, so the tap does nothing.
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            getActivity().startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void initData() {
        ProgressDialogUtil.getInstance().showProgressDialog(getActivity(),true);
        // Page 1, ten games per page.
        RequestManager.getInstance().sendGetGamelistRequst(handler, false, 1,10);
    }

    private void initView() {
        game = (XListView) layout_view.findViewById(R.id.game);
        gameAdapter = new GameAdapter();
        game.setAdapter(gameAdapter);
        game.setXListViewListener(this);
        // Both gestures start enabled; handler turns load-more off once the last page has arrived.
        game.setPullLoadEnable(true);
        game.setPullRefreshEnable(true);
    }

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every reply, success or error, ends the pending request and stops both spinners, so
            // the list is ready for the next pull.
            isRefresh = false;
            game.stopRefresh();
            game.stopLoadMore();
            game.setRefreshTime(Util.getDetailTime(System.currentTimeMillis() + ""));
            switch (msg.what) {
                case FusionCode.RETURN_JSONOBJECT:
                    pageGames = RequestManager.getInstance().doGetGamelistResult(msg.obj.toString());
                    if (!pageGames.getGamelist().isEmpty()) {
                        // Example: a page-1 reply from refresh empties the list before adding,
                        // while page 3 is appended after pages 1 and 2.
                        if (pageGames.getCurpage() == 1) {
                            gamelist.clear();
                        }
                        gamelist.addAll(pageGames.getGamelist());
                        gameAdapter.notifyDataSetChanged();

                    } else {
                        // An empty page leaves the current rows untouched.
                        ToastUtil.getInstance().showShotToast("未获取到游戏列表");
                    }
                    // Example: curpage 3 of totalpage 3 turns load-more off; 2 of 3 keeps it on.
                    if (pageGames.getCurpage() == pageGames.getTotalpage()) {
                        game.setPullLoadEnable(false);
                    } else {
                        game.setPullLoadEnable(true);
                    }
                    ProgressDialogUtil.getInstance().closeProgressDialog();
                    break;
                case FusionCode.NETWORK_ERROR:
                case FusionCode.NETWORK_TIMEOUT_ERROR:
                    ProgressDialogUtil.getInstance().closeProgressDialog();
                    // getResources throws when the fragment is detached, so the toast is skipped
                    // if the reply arrives after the fragment has left its activity.
                    if (isAdded()) {
                        ToastUtil.getInstance().showShotToast(getResources().getString(R.string.NETWORK_TIMEOUT));
                    }
                    break;
            }
        }

    };

    /**
     * Reads gamelist directly, so notifyDataSetChanged in handler is enough after each merge.
     */
    class GameAdapter extends BaseAdapter {

        public GameAdapter() {
            // Fills the fragment's layoutInflater field, which getView uses.
            layoutInflater = LayoutInflater.from(getActivity());
        }

        @Override
        public int getCount() {
            return gamelist.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the GameInfo.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;

            // Rows are recycled through ViewHolder, so every field below is set again on each
            // call.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.game_item, null);
                viewHolder = new ViewHolder();
                viewHolder.icon = (ImageView) convertView.findViewById(R.id.picture);
                viewHolder.download = (ImageView) convertView.findViewById(R.id.download);
                viewHolder.gameName = (TextView) convertView.findViewById(R.id.game_name);
                viewHolder.introduce = (TextView) convertView.findViewById(R.id.introduce);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // The position rather than the game is stored, so onClickListener looks up gamelist at
            // tap time.
            viewHolder.download.setTag(position);
            viewHolder.download.setOnClickListener(onClickListener);
            GameInfo gameInfo = gamelist.get(position);

            viewHolder.gameName.setText(gameInfo.getName());
            viewHolder.introduce.setText(gameInfo.getSummary());

            final ImageView icon = viewHolder.icon;
            // The tag names the game the row shows now, so a late load for a game before stays out.
            icon.setTag(gameInfo);
            // A bitmap that arrives later with GET_PIC_SUCCESS is drawn by this handler; a
            // non-null return is drawn at once below.
            Bitmap bitmap = PictureManager.getInstance().getBitmap(gameInfo.getIcon(), new Handler(){


                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what){
                        case FusionCode.GET_PIC_SUCCESS:
                            if (msg.obj != null && icon.getTag() == gameInfo){
                                icon.setImageBitmap((Bitmap)msg.obj);
                            }
                            break;
                    }
                }
            });

            if (bitmap != null){
                viewHolder.icon.setImageBitmap(bitmap);
            } else {
                // Clearing the icon keeps a recycled row from showing the previous game's picture
                // while its own loads.
                viewHolder.icon.setImageDrawable(null);
            }

            return convertView;
        }

    }

    /**
     * Holds one row's views in the row's tag, so the findViewById calls run only when a row is
     * first inflated.
     */
    public final class ViewHolder {
        public ImageView icon;
        public ImageView download;
        public TextView gameName;
        public TextView introduce;
    }

    /**
     * isAdd true asks for the next page; false reloads page 1.
     */
    public void onUpdateXList(boolean isAdd) {
        Log.d(TAG,"onUpdateXList : " + isAdd);
        // A request is already pending, so this pull just stops its spinners instead of sending
        // another.
        if (isRefresh) {
            game.stopRefresh();
            game.stopLoadMore();
            game.setRefreshTime(Util.getDetailTime(System.currentTimeMillis() + ""));
            return;
        }
        if (isAdd) {
            isRefresh = true;
            // Example: curpage 2 of 5 requests page 3. With no page yet, or on the last page,
            // nothing is sent and the spinners stop.
            if (pageGames != null && pageGames.getCurpage() < pageGames.totalpage) {
                RequestManager.getInstance().sendGetGamelistRequst(handler, false, pageGames.getCurpage() + 1,10);
            } else {
                isRefresh = false;
                game.stopRefresh();
                game.stopLoadMore();
                game.setRefreshTime(Util.getDetailTime(System.currentTimeMillis() + ""));
            }
        } else {
            isRefresh = true;
            // The page-1 reply makes handler clear the list before adding.
            RequestManager.getInstance().sendGetGamelistRequst(handler, false, 1,10);// 刷新
        }
    }

    @Override
    public void onRefresh() {
        // Posted through handler with a LogicFace.delayMillis delay, so onUpdateXList runs on that
        // handler's thread.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onUpdateXList(false);
            }
        }, LogicFace.delayMillis);
    }

    @Override
    public void onLoadMore() {
        // Same delayed path as onRefresh, asking for the next page.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onUpdateXList(true);
            }
        }, LogicFace.delayMillis);
    }
}
