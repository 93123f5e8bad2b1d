/*
 * Shows a URL in a WebView inside a titleless dialog sized for the current orientation, and lets a
 * TengXunDialogListener decide what happens on each navigation. The listener's codes choose
 * whether the dialog closes, the WebView loads the link, or the link opens outside through an
 * ACTION_VIEW intent. A ProgressDialog is shown while a page loads and is dismissed when the page
 * finishes or fails. Pressing Back on the progress dialog closes both dialogs. The WebView is
 * built and starts loading inside onCreate, so nothing is fetched until the dialog is first shown.
 */
package com.milelio.tengxun.share;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class TengXunWeiboDialog extends Dialog {
	/**
	 * Sizes in dp as {width, height}, multiplied by screen density in onCreate; landscape is wide
	 * and short, portrait narrow and tall.
	 */
	private static final float[] DIMENSIONS_LANDSCAPE = {460, 260};
	private static final float[] DIMENSIONS_PORTRAIT = {280, 420};
	private String mUrl;
	private TengXunDialogListener mListener;
	private WebView mWebView;
	private LinearLayout mContent;
	private ProgressDialog mProgress;

	public TengXunWeiboDialog(Context context, String url,TengXunDialogListener listener) {
		super(context);
		mUrl = url;
		mListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Back pressed on the progress dialog closes it and this dialog together and still passes
		// the event on; the search key is swallowed by returning true.
		mProgress = new ProgressDialog(getContext()) {
			@Override
			public boolean dispatchKeyEvent(KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
						closeProgress();
						exit();
					}else if(event.getKeyCode()== KeyEvent.KEYCODE_SEARCH){
						return true;
					}
				}
				return super.dispatchKeyEvent(event);
			}
		};
		mProgress.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mProgress.setMessage("加载中...");
		mContent = new LinearLayout(getContext());
		mContent.setOrientation(LinearLayout.VERTICAL);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setUpWebView();
		Display display = getWindow().getWindowManager().getDefaultDisplay();
		final float scale = getContext().getResources().getDisplayMetrics().density;
		// A width smaller than the height picks portrait, so a square display gets landscape. At
		// density 2.0, portrait gives 280*2+0.5 = 560 by 840 pixels, where the +0.5f rounds before
		// the int cast.
		float[] dimensions = display.getWidth() < display.getHeight() ? DIMENSIONS_PORTRAIT : DIMENSIONS_LANDSCAPE;
		addContentView(mContent, new FrameLayout.LayoutParams((int) (dimensions[0] * scale + 0.5f), (int) (dimensions[1] * scale + 0.5f)));
	}

	/**
	 * Exceptions from dismiss are ignored, and the isShowing check makes a call with no visible
	 * progress do nothing.
	 */
	public void closeProgress() {
		if (mProgress != null && mProgress.isShowing()) {
			try {
				mProgress.dismiss();
			} catch (Exception e) {
			}
		}
	}

	public void showProgress() {
		if (mProgress != null && !mProgress.isShowing()) {
			try {
				mProgress.show();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Only dismisses while showing, so the repeated calls from the callbacks below do nothing once
	 * the dialog is closed.
	 */
	public void exit() {
		if (this.isShowing()) {
			try {
				dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void setUpWebView() {
		mWebView = new WebView(getContext());
		CookieManager cookieManager = CookieManager.getInstance();
		// CookieManager is shared by the whole process, so this removes cookies for every WebView
		// in the app; together with the cache, form data and history clearing, the page loads
		// without stored state.
		cookieManager.removeAllCookie();
		mWebView.clearCache(true);
		mWebView.clearFormData();
		mWebView.clearHistory();
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setWebViewClient(new KaixinWebViewClient());
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.getSettings().setSaveFormData(false);
		mWebView.getSettings().setSavePassword(false);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Loading starts before the layout is attached, and the client set above already receives
		// the first page's callbacks.
		mWebView.loadUrl(mUrl);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,FrameLayout.LayoutParams.FILL_PARENT);

		mWebView.setLayoutParams(params);

		mContent.addView(mWebView);
	}

	private class KaixinWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean ret = true;
			// Code 1 closes the dialog and blocks the load, 2 lets the WebView load the URL
			// itself, and any other value hands the URL to an outside app while the WebView stays
			// on its page.
			switch (mListener.onPageBegin(url)) {
				case 1:
					exit();
					break;
				case 2:
					// 由WebView自行加载
					ret = false;
					break;
				default:
					getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					break;
			}
			return ret;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// A true result stops the load and closes the dialog without showing progress.
			if (mListener.onPageStart(url)) {
				view.stopLoading();
				exit();
			} else {
				super.onPageStarted(view, url, favicon);
				showProgress();
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			mListener.onReceivedError(errorCode, description, failingUrl);
			closeProgress();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			mListener.onPageFinished(url);
			closeProgress();
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Any certificate error cancels the load, and no listener method is called for it.
			handler.cancel();
		}
	}

}
