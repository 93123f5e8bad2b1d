/*
 * A modal progress dialog that ignores the menu and search keys and lets the back key cancel
 * requests. Back cancels only when the dialog was created cancellable and HttpObservable has
 * observers. It then broadcasts a cancel message to those observers before closing.
 */
package com.milelio.gongqing.ui.myview;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;

import com.milelio.gongqing.FusionCode;
import com.milelio.gongqing.R;
import com.milelio.threadpool.http.HttpObservable;

public class SimpleProgressDialog extends Dialog{
	private boolean needCancle = false;
	public SimpleProgressDialog(Context context , boolean needCancle) {
		super(context, R.style.simple_dialog);
		this.setContentView(R.layout.layout_simpleprogressdialog);	
		this.needCancle = needCancle;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_SEARCH)
			return true;
		else if(keyCode == KeyEvent.KEYCODE_BACK){
			//不可取消或没有进行中的请求时屏蔽返回键
			if(!needCancle || HttpObservable.getInstance().countObservers() <= 0)
				return true;
			// Observers are told to cancel before the dialog closes; the key then still goes to
			// the default Dialog handling.
			HttpObservable.getInstance().noyifyHttp(FusionCode.MSG_REQUEST_CANCLE);
			dismiss();
		}
		return super.onKeyDown(keyCode, event);
	}
}
