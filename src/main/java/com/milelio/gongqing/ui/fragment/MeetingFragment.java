/*
 * Meeting login screen that switches between a login form and a set of meeting feature entries,
 * depending on the login state kept by MeetUtil. The login button sends the typed id and password
 * to "conference/login" through MeetLoginRequest, and the reply returns to the handler. On a
 * successful parse it saves the login, redraws the views and stores the meeting. onResume rechecks
 * the state each time the screen shows and logs the user out when keepLogin reports the session
 * has expired. The feature entries and the help link each open their own activity.
 */
package com.milelio.gongqing.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.milelio.gongqing.FusionCode;
import com.milelio.gongqing.R;
import com.milelio.gongqing.bean.Meeting;
import com.milelio.gongqing.db.logic.MeetMenuLogic;
import com.milelio.gongqing.logic.RequestManager;
import com.milelio.gongqing.logic.requestimp.MeetLoginRequest;
import com.milelio.gongqing.ui.base.BaseFragment;
import com.milelio.gongqing.ui.meeting.MeetAnpaiActivity;
import com.milelio.gongqing.ui.meeting.MeetExplanActivity;
import com.milelio.gongqing.ui.meeting.MeetRenyuanActivity;
import com.milelio.gongqing.ui.meeting.MeetUtil;
import com.milelio.gongqing.ui.meeting.MeetXiazaiActivity;
import com.milelio.gongqing.ui.meeting.MeetXuzhiActivity;
import com.milelio.gongqing.util.ProgressDialogUtil;
import com.milelio.gongqing.util.ToastUtil;
import com.milelio.share.util.Util;

public class MeetingFragment extends BaseFragment implements View.OnClickListener {

	private View imgXuzhi; 
	private View imgRenyuan;
	private View imgAnpai;
	private View imgXiazai;
	private View viewLogined;
	private View viewUnlogin;
	private EditText editMeetId;
	private EditText editMeetPwd;
	private Button btnLogin;
	private TextView useTxt; 
	/**
	 * Captured from the form at click time; meetingId is passed again when the reply is parsed, so
	 * it must match what was sent.
	 */
	String meetingPwd;
	String meetingId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		layout_view = inflater.inflate(R.layout.layout_meet_login, container,
				false);
		initView();
		return layout_view;

	}

	private void initView() {
		String str = "<font color = \"#F17D10\"><b><u>会议系统使用说明</u></b></font>";
		useTxt = (TextView) layout_view.findViewById(R.id.meeting_user_explain);
		useTxt.setText(Html.fromHtml(str));
		viewLogined = layout_view.findViewById(R.id.after_login_view);
		viewUnlogin = layout_view.findViewById(R.id.unlogin_view);
		imgXuzhi = layout_view.findViewById(R.id.meeting_xuzhi);
		imgRenyuan = layout_view.findViewById(R.id.meeting_renyuan);
		imgAnpai = layout_view.findViewById(R.id.meeting_anpai);
		imgXiazai = layout_view.findViewById(R.id.meeting_xiazai);
		editMeetId = (EditText) layout_view.findViewById(R.id.meeting_id);
		editMeetPwd = (EditText) layout_view.findViewById(R.id.meeting_pwd);
		btnLogin = (Button) layout_view.findViewById(R.id.meeting_login);
		imgXuzhi.setOnClickListener(this);
		imgRenyuan.setOnClickListener(this);
		imgAnpai.setOnClickListener(this);
		imgXiazai.setOnClickListener(this);
		btnLogin.setOnClickListener(this);
		useTxt.setOnClickListener(this);

		String newMessageInfo = "申请使用联系电话：<font color=\"#0086C8\"><b>000-00000000</b></font>";
		TextView phoneTxt = (TextView) layout_view.findViewById(R.id.phone_txt);
		phoneTxt.setText(Html.fromHtml(newMessageInfo));

	}

	@Override
	public void onResume() {
		super.onResume();
		// A stored login first shows the feature view, but a failed keepLogin check logs out,
		// shows a toast and switches back to the form.
		if (MeetUtil.isLogin(getActivity())) {
			viewLogined.setVisibility(View.VISIBLE);
			viewUnlogin.setVisibility(View.GONE);
			if (!MeetUtil.keepLogin(getActivity())) {
				MeetUtil.loginOut(getActivity());
				ToastUtil.getInstance().showShotToast("登录时间超时，请重新登录");
				viewLogined.setVisibility(View.GONE);
				viewUnlogin.setVisibility(View.VISIBLE);
			}
		} else {
			viewLogined.setVisibility(View.GONE);
			viewUnlogin.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public Fragment getInstance(Object... objects) {
		return new MeetingFragment();
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.meeting_user_explain:
			intent = new Intent(getActivity(), MeetExplanActivity.class);
			startActivity(intent);
			break;
		case R.id.meeting_login:
			meetingId = editMeetId.getText().toString();
			meetingPwd = editMeetPwd.getText().toString();
			login();
			break;
		case R.id.meeting_xuzhi:
			intent = new Intent(getActivity(), MeetXuzhiActivity.class);
			startActivity(intent);
			break;
		case R.id.meeting_renyuan:
			intent = new Intent(getActivity(), MeetRenyuanActivity.class);
			startActivity(intent);
			break;
		case R.id.meeting_anpai:
			intent = new Intent(getActivity(), MeetAnpaiActivity.class);
			startActivity(intent);
			break;
		case R.id.meeting_xiazai:
			intent = new Intent(getActivity(), MeetXiazaiActivity.class);
			startActivity(intent);
			break;
		}
	}

	private void login() {
		ProgressDialogUtil.getInstance().showProgressDialog(getActivity(),
				false);
		MeetLoginRequest meetLoginRequest = new MeetLoginRequest();
		// The id and password are passed to the request in that order, together with the handler
		// that receives the reply.
		meetLoginRequest.setUrl("conference/login");
		meetLoginRequest.setHandler(handler);
		meetLoginRequest.doJSONRequest(false, new Object[] { meetingId,
				meetingPwd });
	}

	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			// The dialog is closed for every reply. A null meeting from parsing leaves the form in
			// place with no message.
			ProgressDialogUtil.getInstance().closeProgressDialog();
			super.handleMessage(msg);

			Util.LOG("=====================" + "what", msg.what);
			Util.LOG("=====================" + "obj", msg.obj);

			switch (msg.what) {
			case FusionCode.RETURN_JSONOBJECT:
				Meeting meeting = RequestManager.getInstance().doGetMeetResult(
						msg.obj.toString(), meetingId);
				if (meeting != null) {
					// saveLogin must come before refresh, because refresh decides which view to
					// show from MeetUtil.isLogin.
					MeetUtil.saveLogin(meeting, getActivity());
					refresh();
					MeetMenuLogic.getInstance(getActivity()).saveMeeting(
							meeting);
					ToastUtil.getInstance().showShotToast("登录成功");
				}
				break;
			case FusionCode.NETWORK_ERROR:
			case FusionCode.NETWORK_TIMEOUT_ERROR:
				ToastUtil.getInstance().showShotToast(
						getActivity().getResources().getString(
								R.string.NETWORK_TIMEOUT));
				break;
			}

		};
	};

	/**
	 * Same view switch as onResume, but without the expiry check.
	 */
	public void refresh() {
		if (MeetUtil.isLogin(getActivity())) {
			viewLogined.setVisibility(View.VISIBLE);
			viewUnlogin.setVisibility(View.GONE);
		} else {
			viewLogined.setVisibility(View.GONE);
			viewUnlogin.setVisibility(View.VISIBLE);
		}
	}

}
