/*
 * Reuses MeetAnpaiActivity's screen for the saved meeting's attendee text, with its own layout.
 */
package com.milelio.gongqing.ui.meeting;

import com.milelio.gongqing.R;
import com.milelio.gongqing.bean.Meeting;

/**
 * 参会人员：显示登录时保存的会议的 attendee
 */
public class MeetRenyuanActivity extends MeetAnpaiActivity {

	@Override
	protected int getLayoutId() {
		return R.layout.meet_renyuan_info;
	}

	@Override
	protected String getContent(Meeting meeting) {
		return meeting.attendee;
	}
}
