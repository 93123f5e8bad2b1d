/*
 * Keeps an on/off subscription flag for each menu name in a private SharedPreferences file,
 * through one shared instance. initSubscribe seeds the menus as subscribed, and the add, remove
 * and read methods work on single names, committing each change at once.
 */
package com.milelio.gongqing.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.milelio.gongqing.bean.LeftMenuItem;

import java.util.List;

public class SubscribeHelper {
	private static SubscribeHelper helper;
	
	private SharedPreferences sharedPreferences;
	private static final String PREFERENCE_NAME = "GongQing";
	private static final int SUBSCRIBED = 1;
	private static final int NO_SUBSCRIBE = 0;
	
	private Context ctx;
	
	/**
	 * Synchronized so two first calls cannot both create an instance; later calls ignore their
	 * context.
	 */
	public static synchronized SubscribeHelper getInstance(Context context) {
		if (helper == null) {
			helper = new SubscribeHelper(context);
		}
		
		return helper;
	}
	private SubscribeHelper(Context ctx) {
		sharedPreferences = ctx.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		this.ctx = ctx;
	}
	
	public void initSubscribe(List<LeftMenuItem> allMenu) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		
		for (LeftMenuItem item : allMenu) {
			// Existing keys are skipped, so seeding again keeps any earlier unsubscribe.
			if (!sharedPreferences.contains(item.name)) {
				editor.putInt(item.name, SUBSCRIBED);
			}
		}
		
		editor.commit();
	}
	
	public void addSubscribe(String name) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(name, SUBSCRIBED);
		editor.commit();
	}
	
	public void removeSubscribe(String name) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(name, NO_SUBSCRIBE);
		editor.commit();
	}
	
	/**
	 * whether the menu is subscribed
	 * 
	 * @param name
	 * @return
	 */
	public boolean isSubscribe(String name) {
		// A name never stored reads as subscribed, even before initSubscribe runs.
		return sharedPreferences.getInt(name, SUBSCRIBED) == SUBSCRIBED;
	}
}
