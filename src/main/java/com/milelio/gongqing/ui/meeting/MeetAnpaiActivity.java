/*
 * Shows one text field of the meeting saved by MeetMenuLogic as HTML in a WebView, wrapped in
 * loadData's style template. getLayoutId and getContent are the two hooks a subclass overrides to
 * reuse the screen for another field, as MeetRenyuanActivity does. A touch listener opens
 * MeetPicActivity when a finger lifts over an image, and the back button finishes the screen.
 */
package com.milelio.gongqing.ui.meeting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.milelio.gongqing.R;
import com.milelio.gongqing.bean.Meeting;
import com.milelio.gongqing.db.logic.MeetMenuLogic;
import com.milelio.gongqing.ui.base.BaseActivity;

/**
 * 会议安排：显示登录时保存的会议的 arrange，点击其中的图片打开 MeetPicActivity
 */
public class MeetAnpaiActivity extends BaseActivity implements View.OnClickListener {
	// "%@" is replaced with the saved meeting's text
	private String loadData = "<html><head><style type='text/css'>*{background-color: transparent!important;}img{max-width:300px!important;}</style></head><body>%@</body></html>";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId());
		((ImageView) findViewById(R.id.back)).setOnClickListener(this);
		Meeting meeting = MeetMenuLogic.getInstance(this).getMeeting();
		// With no saved meeting, content stays null and the WebView is never loaded.
		String content = meeting == null ? null : getContent(meeting);
		final WebView webView = (WebView) findViewById(R.id.webview);
		webView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				WebView.HitTestResult result = webView.getHitTestResult();
				// The hit test reflects the last touch the WebView handled; only the finger-up
				// event of an image or image-link hit opens the picture screen, with the hit's
				// extra passed as "image".
				if (event.getAction() == MotionEvent.ACTION_UP && result != null
						&& (result.getType() == WebView.HitTestResult.IMAGE_TYPE
								|| result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE)) {
					startActivity(new Intent(MeetAnpaiActivity.this, MeetPicActivity.class).putExtra("image", result.getExtra()));
				}
				// Returning false leaves the event to the WebView, so scrolling and links keep
				// working.
				return false;
			}
		});
		if (!TextUtils.isEmpty(content)) {
			// The base URL gives relative image paths in the text a host to resolve against;
			// replace swaps every "%@" in the template literally.
			webView.loadDataWithBaseURL("http://api.meetingapp.example",
					loadData.replace("%@", content), "text/html", "utf-8", null);
		}
	}

	protected int getLayoutId() {
		return R.layout.meet_anpai_info;
	}

	protected String getContent(Meeting meeting) {
		return meeting.arrange;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back) {
			finish();
		}
	}
}
