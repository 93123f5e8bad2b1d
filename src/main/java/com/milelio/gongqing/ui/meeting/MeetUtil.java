/*
 * Keeps the meeting login state in the private "meeting_login" preferences. saveLogin stores the
 * meeting id, the current time and a logged-in flag. isLogin reads only the flag, and keepLogin
 * checks whether the saved time is still within FusionCode.KEEP_LOGIN_TIME. loginOut resets all
 * three values and also clears the data held by MeetMenuLogic.
 */
package com.milelio.gongqing.ui.meeting;

import android.content.Context;
import android.content.SharedPreferences;

import com.milelio.gongqing.FusionCode;
import com.milelio.gongqing.bean.Meeting;
import com.milelio.gongqing.db.logic.MeetMenuLogic;

public class MeetUtil {
	public static void saveLogin(Meeting meeting,Context context){
		SharedPreferences sharedPreferences = context.getSharedPreferences("meeting_login", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("id", meeting.id);
		long time = System.currentTimeMillis();
		editor.putLong("time", time);
		editor.putBoolean("logined", true);
		// commit writes synchronously, so an isLogin or keepLogin call right after sees the new
		// values.
		editor.commit();
	}
	public static boolean isLogin(Context context){
		SharedPreferences sharedPreferences = context.getSharedPreferences("meeting_login", Context.MODE_PRIVATE);
		boolean logined = sharedPreferences.getBoolean("logined", false);
		return logined;
	}
	public static void loginOut(Context context){
		SharedPreferences sharedPreferences = context.getSharedPreferences("meeting_login", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("id", "");
		editor.putLong("time", 0);
		editor.putBoolean("logined", false);
		editor.commit();
		// Logging out also wipes the stored meeting data, not just the preference flags.
		MeetMenuLogic menuLogic = MeetMenuLogic.getInstance(context);
		menuLogic.clearData();
	}
	// True while the saved login time is still within KEEP_LOGIN_TIME
	public static boolean keepLogin(Context context){
		SharedPreferences sharedPreferences = context.getSharedPreferences("meeting_login", Context.MODE_PRIVATE);
		long time = sharedPreferences.getLong("time", 0);
		long nowTime = System.currentTimeMillis();
		// Example: a login saved at 1,000 ms with a window of 500 stays kept until the current
		// time reaches 1,500. With no saved time, 0 is used, so the window alone is compared with
		// the current epoch time.
		if(time + FusionCode.KEEP_LOGIN_TIME>nowTime){
			return true;
		}
		return false;
	}
}
