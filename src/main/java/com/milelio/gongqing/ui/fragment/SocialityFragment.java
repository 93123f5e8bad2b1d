/*
 * Shows one of two fixed web pages in a WebView, chosen through a two-tab gallery named from the
 * social menu item's children. When a page finishes, injected JavaScript hands its html to
 * InJavaScriptLocalObj.showSource, which strips fixed heights, marks the html and reloads it as
 * data; the marker stops a second rewrite. loadUrl opens a progress dialog that handler closes
 * once the WebChromeClient reports 100 percent. Nothing is set up unless the item has children.
 */
package com.milelio.gongqing.ui.fragment;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.milelio.gongqing.FusionCode;
import com.milelio.gongqing.R;
import com.milelio.gongqing.bean.LeftMenuItem;
import com.milelio.gongqing.ui.base.BaseFragment;
import com.milelio.gongqing.ui.myview.MyGalleryMenu;
import com.milelio.gongqing.util.ProgressDialogUtil;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocialityFragment extends BaseFragment {
	private MyGalleryMenu galleryMenu;
	private WebView webView;
	/**
	 * Found by getCurrentMenuitem, which onCreateView calls before reading hasChild.
	 */
	private LeftMenuItem currentItem;
	private static final String TAG = "SocialityFragment";
	private static final String SINA_URL = "http://widget.weibo.com/weiboshow/index.php?language=&width=0&height=550&fansRow=2&ptype=1&speed=0&skin=1&isTitle=0&noborder=1&isWeibo=1&isFans=0&uid=1000000000&verifier=VERIFIER_PLACEHOLDER&dpc=1";
	private static final String QQ_URL = "http://show.v.t.qq.com/index.php?c=show&a=index&n=sample_org&w=0&h=552&fl=2&l=30&o=21&co=0";
	/**
	 * Prepended to rewritten html. Loading that html fires onPageFinished and showSource again,
	 * and finding the marker ends the cycle.
	 */
	private static final String HTML_TAG = "<!-- gongqing tag -->";
	/**
	 * Html containing a closing iframe tag is left as it is.
	 */
	private static final String IFRAME_TAG = "</iframe>";
	@Override
	public Fragment getInstance(Object... args) {
		return new SocialityFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		layout_view = inflater.inflate(R.layout.sociality_fragment, container, false);
		getCurrentMenuitem();
		// Without children, neither tabs nor the web view are set up and only the inflated layout
		// shows.
		if (currentItem.hasChild == 1) {
			initGalleryMenu();
			initWebView();
		}
		return layout_view;
	}
	
	public void getCurrentMenuitem() {
		for (LeftMenuItem item : LeftMenuItem.leftMenus) {
			if(item.id==FusionCode.ID_SOCIALITY){
				currentItem = item;
				break;
			}
		}
	}
	private void initGalleryMenu() {
		Log.d(TAG, "initGalleryMenu");
		// The tab count is fixed at 2, matching the two URLs the tap handler knows. Any other
		// position loads nothing.
		galleryMenu = new MyGalleryMenu(getActivity(), getChilds(), 2);
		galleryMenu.setMsgHandler(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				int position = msg.what;
				if(position == 0) {
					loadUrl(SINA_URL);
				}
				
				if(position == 1) {
					loadUrl(QQ_URL);
				}
			}
		});
		RelativeLayout galleryMenuContainer = (RelativeLayout) layout_view
				.findViewById(R.id.relative_menu_container);
		galleryMenuContainer.addView(galleryMenu.getView());
	}

	/**
	 * Returns the child names in JSON order, or null when there are no children or childObj is
	 * empty. A parse error is logged, and the entries after the failure stay null.
	 */
	private String[] getChilds() {
		String[] names = null;
		try {
			String name = null;
			String child = currentItem.childObj;
			if (currentItem.hasChild == 1 && !TextUtils.isEmpty(child)) {
				JSONArray jsonArray = new JSONArray(child);
				names = new String[jsonArray.length()];
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObj = jsonArray.getJSONObject(i);
					// The value is discarded, but getString still throws when type is missing,
					// which ends the parse.
					jsonObj.getString("type");
					name = jsonObj.getString("name");
					names[i] = name;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return names;
	}
	
	public void initWebView() {
		Log.d(TAG, "initWebView------------->>>>>");
		webView = (WebView) layout_view.findViewById(R.id.webview);
        // Cache, form data and history are cleared each time the view is set up.
        webView.clearCache(true);
        webView.clearFormData();
        webView.clearHistory();
        webView.getSettings().setJavaScriptEnabled(true);
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.requestFocus();
        webView.requestFocusFromTouch();
        
        webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.d(TAG, "shouldOverrideUrlLoading url : " + url);
				webView.loadUrl(url);
				return true;
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				Log.d(TAG, "onPageFinished");
				// Sends the inner html of the html element to the bridge registered below as
				// local_obj.
				view.loadUrl("javascript:window.local_obj.showSource(document.getElementsByTagName('html')[0].innerHTML);");
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Log.d("WebView", "onPageStarted");
				super.onPageStarted(view, url, favicon);
			}
        });
        
    	webView.setWebChromeClient(new WebChromeClient() {
			
			@Override
			public void onProgressChanged(WebView view, int progress) {
				Log.d(TAG, "onProgressChanged : " + progress);
				// Message 1 to handler closes the progress dialog that loadUrl opened.
				if(progress == 100) {
					handler.sendEmptyMessage(1);
				}
				super.onProgressChanged(view, progress);
			}
		});
        // Before 4.2 a page could reach any method of the bridge through reflection, so only later
        // platforms, where just showSource is exposed, get it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
        }
        loadUrl(SINA_URL);
	}
	
	/**
	 * Only the two URL constants are loaded, but the progress dialog is shown for any argument.
	 */
	private void loadUrl(String url) {
		if(SINA_URL.equals(url)) {
			//新浪微博
			webView.loadUrl(url);
		}
		if(QQ_URL.equals(url)) {
			//腾讯微博
			webView.loadUrl(url);
		}
		ProgressDialogUtil.getInstance().showProgressDialog(getActivity(), false);
	}
	
	 final class InJavaScriptLocalObj {  
		  @JavascriptInterface
		  public void showSource(String html) {
				if(html.indexOf(HTML_TAG) == -1 && html.indexOf(IFRAME_TAG) == -1) {
					String data = HTML_TAG + html;
					// Drops the fixed heights from the border and tweetList divs, so their height
					// follows the content.
					data = data.replace("<div id=\"border\" style=\"width:-1001px; height:550px\">", "<div id=\"border\" style=\"width:-1001px\">");
					data = data.replace("<div id=\"tweetList\" style=\"height:488px\">", "<div id=\"tweetList\">");
					// innerHTML leaves out the html element itself, so it is wrapped again before
					// loading.
					data = "<html xmlns=\"http://www.w3.org/1999/xhtml\">" + data + "</html>";
					// Relative links in the rewritten page resolve against this fixed base URL.
					webView.loadDataWithBaseURL("http://api.sample-org.example", data, "text/html", "utf-8", "");
				}
			}  
		 
	 }


	/**
	 * What 0 shows the progress dialog and what 1 closes it. Messages are ignored while the
	 * current thread is interrupted.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case 0:
					ProgressDialogUtil.getInstance()
							.showProgressDialog(getActivity(),false);
					break;
				case 1:
					ProgressDialogUtil.getInstance().closeProgressDialog();
					break;
				}
			}
			super.handleMessage(msg);
		}
	};

}
