/*
 * Startup screen: it fills LogicFace's static screen size, context and storage path, then requests
 * the menu. Whatever the answer, its handler resets LeftMenuItem.leftMenus, parses the columns
 * only on a JSON result, opens HomeActivity and finishes itself.
 */
package com.milelio.gongqing.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;

import com.milelio.gongqing.FusionCode;
import com.milelio.gongqing.R;
import com.milelio.gongqing.bean.LeftMenuItem;
import com.milelio.gongqing.logic.LogicFace;
import com.milelio.gongqing.logic.RequestManager;
import com.milelio.gongqing.ui.base.BaseActivity;

import java.util.ArrayList;

/**
 * 启动页：设置 LogicFace，取菜单后打开主页。取菜单失败时 LeftMenu 从 left_menu 表读上次保存的菜单
 */
public class LoadingActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// These statics are set before the menu request, so code that runs later can read them.
		LogicFace.applicationContext = getApplicationContext();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		LogicFace.screenWidth = dm.widthPixels;
		LogicFace.screenHeight = dm.heightPixels;
		// The app's folder on external storage is this path with "/GongQing" appended; this line
		// only records the path.
		LogicFace.sdPath = Environment.getExternalStorageDirectory() + "/GongQing";
		RequestManager.getInstance().sendGetMenuRequest(handler, false);
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// The static list is replaced before parsing, so after a failed request it is empty
			// rather than null, and every open of this screen drops the list from before.
			LeftMenuItem.leftMenus = new ArrayList<LeftMenuItem>();
			if (msg.what == FusionCode.RETURN_JSONOBJECT) {
				RequestManager.getInstance().doGetColumnResult(msg.obj.toString(), LoadingActivity.this);
			}
			// Home opens on success and on failure alike; finish takes the loading screen off the
			// back stack so Back does not return to it.
			startActivity(new Intent(LoadingActivity.this, HomeActivity.class));
			finish();
		}
	};
}
