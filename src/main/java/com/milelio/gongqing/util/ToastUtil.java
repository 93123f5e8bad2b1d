/*
 * Shows toasts through one shared Toast built on the application context. Reusing that instance
 * means a new call replaces the current text instead of queuing another toast.
 */
package com.milelio.gongqing.util;

import android.widget.Toast;

import com.milelio.gongqing.logic.LogicFace;

public class ToastUtil {
	private static ToastUtil instance ;
	public static ToastUtil getInstance(){
		if(instance == null)
			instance = new ToastUtil();
		return instance;
	}
	
	private Toast toast = null;
	
	public void showLongToast( String text ){
		// The toast is created on the first call and reused afterwards.
		if(toast == null){
			toast = Toast.makeText( LogicFace.applicationContext , text , Toast.LENGTH_LONG);
		}
		// The duration is set again because the reused toast may have been created by
		// showShotToast with the short duration.
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setText(text);
		toast.show();
	}

	public void showShotToast( String text ){
		if(toast == null){
			toast = Toast.makeText( LogicFace.applicationContext , text , Toast.LENGTH_SHORT);
		}
		// Resets the duration for the same reason, since showLongToast may have left it long.
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setText(text);
		toast.show();
	}
}
