/*
 * Holds at most one shared progress dialog for the whole app through a lazily created singleton.
 * Showing a new dialog first closes the one already held.
 */
package com.milelio.gongqing.util;

import android.content.Context;

import com.milelio.gongqing.ui.myview.SimpleProgressDialog;

public class ProgressDialogUtil {
	private SimpleProgressDialog dialog = null;
	
	private static ProgressDialogUtil instance;
	public static ProgressDialogUtil getInstance(){
		if(instance == null)
			instance = new ProgressDialogUtil();
		return instance;
	}
	
	public void showProgressDialog( Context context ,boolean needCancle){
		// Without this, an earlier dialog would stay on screen with no reference left to dismiss
		// it.
		closeProgressDialog();
		dialog = new SimpleProgressDialog( context ,needCancle );
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	
	public boolean isShowing(){
		return dialog!=null?dialog.isShowing():false;
	}
	
	/**
	 * 关闭ProgressDialog
	 * @return void
	 */
	public void closeProgressDialog(){
		if( dialog!=null){
			dialog.dismiss();
			// Clearing the field makes isShowing return false and lets a repeat close do nothing.
			dialog = null;
		}
	}
}
