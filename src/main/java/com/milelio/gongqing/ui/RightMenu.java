/*
 * Settings list with three account rows, each with a bind button, plus a logout text for the task
 * login. Row position selects the service everywhere: icons and names index it, isBind checks its
 * state, bindOrUnbind acts on it. Results from the share callbacks come back through the Refresh
 * handler, which redraws the list so each button shows the new state.
 */
package com.milelio.gongqing.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.milelio.gongqing.R;
import com.milelio.gongqing.ui.task.TaskUtil;
import com.milelio.gongqing.util.SinaShareUtil;
import com.milelio.gongqing.util.ToastUtil;
import com.milelio.share.logic.WeiBoLogic;
import com.milelio.share.tt.TengXunWeibo;
import com.milelio.share.util.Util;
import com.renn.rennsdk.RennClient;

/**
 * 右侧设置栏：新浪、腾讯、人人帐号的绑定与解绑，任务登录后可退出登录
 */
public class RightMenu {

	private HomeActivity activity;
	private SinaShareUtil shareUtil;
	private TextView textView_logout;
	private RightMenuAdapter adapter;
	/**
	 * icons and names are parallel arrays indexed by row position and must keep the same length,
	 * since getCount uses names.length.
	 */
	private int[] icons = { R.drawable.icon_sina, R.drawable.icon_tengxun, R.drawable.icon_renren };
	private int[] names = { R.string.bind_sina, R.string.bind_tencent, R.string.bing_renren };
	/**
	 * Created with this object, so its messages run on the looper of the thread that built the
	 * menu.
	 */
	private Refresh refresh = new Refresh();

	public RightMenu(HomeActivity activity, View rightView, SinaShareUtil shareUtil) {
		this.activity = activity;
		this.shareUtil = shareUtil;
		adapter = new RightMenuAdapter();
		((ListView) rightView.findViewById(R.id.listview_rightmenu)).setAdapter(adapter);
		textView_logout = (TextView) rightView.findViewById(R.id.textView_logout);
		// Logout hides its own text again; setTxt is the only way it shows.
		textView_logout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TaskUtil.loginOut(RightMenu.this.activity);
				textView_logout.setVisibility(View.GONE);
				ToastUtil.getInstance().showShotToast("已退出登录");
			}
		});
	}

	/** 任务已登录：显示退出登录 */
	public void setTxt() {
		textView_logout.setVisibility(View.VISIBLE);
	}

	public void notifyDataChanged() {
		adapter.notifyDataSetChanged();
	}

	/**
	 * Row 0 asks shareUtil, row 1 counts as bound when the stored Tencent token is not empty, and
	 * any other row asks RennClient whether it is logged in.
	 */
	private boolean isBind(int position) {
		if (position == 0)
			return shareUtil.isBind();
		if (position == 1)
			return !TextUtils.isEmpty(Util.readData("tengxun_access_token", activity));
		return RennClient.getInstance(activity).isLogin();
	}

	private void bindOrUnbind(int position) {
		// A click toggles: an unbound row binds, a bound row unbinds.
		boolean bind = !isBind(position);
		if (position == 0) {
			if (bind)
				shareUtil.bindWeibo(refresh);
			else
				shareUtil.unBindWeibo(refresh);
		} else if (position == 1) {
			if (bind) {
				// The context and handler are registered on WeiBoLogic before switching account,
				// so its listener can report back to Refresh.
				WeiBoLogic.getInstance().setContext(activity);
				WeiBoLogic.getInstance().registerHandler(refresh);
				TengXunWeibo.getInstance().changAccount(activity, WeiBoLogic.getInstance().tengxun_listener);
			} else {
				// Clearing the stored token is what makes isBind report row 1 as unbound; the
				// openid and username are cleared along with it.
				Util.saveData("tengxun_access_token", activity, "");
				Util.saveData("tengxun_openid", activity, "");
				Util.saveData("tengxun_username", activity, "");
				notifyDataChanged();
			}
		} else if (bind) {// 人人网只能登录，没有解绑
			RennClient.getInstance(activity).login();
			// The list is redrawn straight after login is called, without waiting on a callback.
			notifyDataChanged();
		}
	}

	/** 绑定、解绑的结果都回到主线程刷新列表 */
	private class Refresh extends Handler implements SinaShareUtil.IBindSinaListener, SinaShareUtil.IUnBindSinalIstener {
		public void handleMessage(Message msg) {
			notifyDataChanged();
		}

		public void onBindSuccess() {
			sendEmptyMessage(0);
		}

		public void onBindFail(Bundle bundle) {
			sendEmptyMessage(0);
		}

		public void onBindAlready() {
			sendEmptyMessage(0);
		}

		public void onUnbindSuccess() {
			sendEmptyMessage(0);
		}

		public void onUnbindFail() {
			sendEmptyMessage(0);
		}

		public void onUnbindAlready() {
			sendEmptyMessage(0);
		}
	}

	class RightMenuAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return names.length;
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new view is inflated on every call and convertView is ignored, so every redraw
			// checks isBind again for each row.
			View view = LayoutInflater.from(activity).inflate(R.layout.rightmenu_item, null);
			((ImageView) view.findViewById(R.id.icon)).setImageResource(icons[position]);
			((TextView) view.findViewById(R.id.weibo)).setText(names[position]);
			Button button = (Button) view.findViewById(R.id.bind);
			// Example: unbound rows read "绑定"; a bound row 2 reads "已绑定" and a bound row 0 or 1
			// reads "解除绑定".
			button.setText(!isBind(position) ? "绑定" : position == 2 ? "已绑定" : "解除绑定");
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					bindOrUnbind(position);
				}
			});
			return view;
		}
	}
}
