/*
 * Lists the current meeting's materials. initApp reads the meeting from MeetMenuLogic and parses
 * its materialStr into a list. initView hands that list to a MaterialAdapter set on the ListView.
 * initApp must run first, because initView uses both the context and the list it sets.
 */
package com.milelio.gongqing.ui.meeting;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.milelio.gongqing.R;
import com.milelio.gongqing.bean.Material;
import com.milelio.gongqing.bean.Meeting;
import com.milelio.gongqing.db.logic.MeetMenuLogic;
import com.milelio.gongqing.ui.adapter.MaterialAdapter;
import com.milelio.gongqing.ui.base.BaseActivity;
import com.milelio.gongqing.util.ToastUtil;

import java.util.List;

public class MeetXiazaiActivity extends BaseActivity implements View.OnClickListener{
	private MeetXiazaiActivity context;
	private MaterialAdapter materialAdapter;
	private ImageView imgBack;
	private ListView listView;
	Meeting meeting;
	List<Material> list;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meet_xiazai_info);
		initApp();
		initView();
	}
	private void initApp() {
		context = this;
		// The result is dereferenced right away, so a stored meeting must exist before this
		// activity opens.
		meeting = MeetMenuLogic.getInstance(context).getMeeting();
		list = meeting.getMaterialList(meeting.materialStr);
	}
	private void initView() {
		imgBack = (ImageView) findViewById(R.id.back);
		imgBack.setOnClickListener(context);
		listView = (ListView) findViewById(R.id.listview);
		materialAdapter = new MaterialAdapter(context);
		materialAdapter.setList(list);
		listView.setAdapter(materialAdapter);
		// A null or empty list still gets an adapter; the user just sees a toast in place of rows.
		if(list==null||list.size()<1){
			ToastUtil.getInstance().showShotToast("暂无资料");
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}
		
	}

}
