/*
 * Shows the current meeting's notice: name, time, address and attention text, plus a map marker at
 * the meeting's location. initApp loads the meeting and parses its lat and lng strings into
 * doubles, which stay 0.0 when empty. initView fills the text views and hides the map section when
 * either coordinate is 0.0. initMap then takes the AMap from the fragment, centres it on the point
 * and adds the marker. The map and view steps both depend on the coordinates set by initApp, so
 * that order must hold.
 */
package com.milelio.gongqing.ui.meeting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.milelio.gongqing.R;
import com.milelio.gongqing.bean.Meeting;
import com.milelio.gongqing.db.logic.MeetMenuLogic;
import com.milelio.gongqing.ui.base.BaseFragmentActivity;
import com.milelio.share.util.Util;

public class MeetXuzhiActivity extends BaseFragmentActivity implements View.OnClickListener{
	private MeetXuzhiActivity context;
	
	private TextView txtMeetName;
	private TextView txtMeetTime;
	private TextView txtMeetAddress;
	private TextView txtMeetAtention;
	private ImageView imgBack;
	Meeting meeting;
	/**
	 * 0.0 means no coordinate, so a real coordinate of exactly zero also hides the map.
	 */
	double latitude = 0.0;
	double longitude = 0.0;
	AMap aMap;
	LatLng mLatLng;
	ScrollView scroll_view;
	int yDown;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meet_xuzhi_info_);
		initApp();
		initView();
		initMap();
	}
	private void initMap() {
		// A map that is already set is not centred again and gets no second marker.
		if (aMap == null) {
			aMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.address)).getMap();
			// If the fragment returns no map, no camera position or marker is set.
			if (aMap != null) {
				setUpMap();
			}
		}
	}
	private void setUpMap() {
		mLatLng = new LatLng(latitude, longitude);
		// Centres on the meeting point at zoom level 14.
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mLatLng, 14));
		aMap.getUiSettings().setZoomControlsEnabled(true);
		// setUpMap is called from onCreate on the UI thread, so runOnUiThread runs showPoints
		// immediately, after mLatLng is set.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showPoints();
			}
		});
	}
	private void showPoints() {
		MarkerOptions mMarkerOptions = new MarkerOptions().position(mLatLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.mark));
		aMap.addMarker(mMarkerOptions);
	}
	
	private void initApp() {
		context = this;
		meeting = MeetMenuLogic.getInstance(context).getMeeting();
		if(!TextUtils.isEmpty(meeting.lat)){
			// Only empty or null strings are skipped; non-numeric text makes parseDouble throw
			// NumberFormatException.
			latitude = Double.parseDouble(meeting.lat);
		}
		if(!TextUtils.isEmpty(meeting.lng)){
			longitude = Double.parseDouble(meeting.lng);
		}
	}
	View map_line;
	private void initView() {
		scroll_view = (ScrollView) findViewById(R.id.scroll_view);
		map_line = findViewById(R.id.map_line);
		// Hide the map section when the meeting has no coordinates
		if(latitude == 0.0||longitude == 0.0){
			map_line.setVisibility(View.GONE);
		}
		Util.LOG("========================latitude", latitude);
		Util.LOG("========================longitude", longitude);
		imgBack = (ImageView) findViewById(R.id.back);
		imgBack.setOnClickListener(context);
		txtMeetName = (TextView) findViewById(R.id.meet_name);
		txtMeetTime = (TextView) findViewById(R.id.meet_time);
		txtMeetAddress = (TextView) findViewById(R.id.meet_address);
		txtMeetAtention = (TextView) findViewById(R.id.meet_attention);
		txtMeetName.setText(meeting.name);
		txtMeetTime.setText(meeting.call_date);
		txtMeetAddress.setText(meeting.call_address);
		txtMeetAtention.setText(meeting.attention);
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
