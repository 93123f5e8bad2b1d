/*
 * Tests SinaShareUtil under Robolectric: binding and unbinding state with their listener
 * callbacks, and sharing text with a picture. WeiboActivity hosts the util as the main screen
 * does, creating it and calling initShareApi in onCreate; an intent arriving through onNewIntent
 * goes to the Weibo API's handleWeiboResponse, whose answer reaches onResponse and is kept in the
 * response field for the test to read.
 */
package com.milelio.gongqing.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;

@RunWith(RobolectricTestRunner.class)
public class SinaShareUtilTest {

	/** 像主界面那样初始化分享，并把微博客户端的返回交给 handleWeiboResponse */
	public static class WeiboActivity extends Activity implements IWeiboHandler.Response {
		SinaShareUtil shareUtil;
		BaseResponse response;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			shareUtil = new SinaShareUtil(this);
			shareUtil.initShareApi(savedInstanceState, this);
		}

		@Override
		protected void onNewIntent(Intent intent) {
			super.onNewIntent(intent);
			// The share's answer returns as a new intent (controller.newIntent in the test), and
			// this is the only route by which onResponse is called.
			shareUtil.getWeiboApi().handleWeiboResponse(intent, this);
		}

		public void onResponse(BaseResponse response) {
			this.response = response;
		}
	}

	@Test
	public void bindAndUnbindAnswerTheirListeners() {
		SinaShareUtil util = new SinaShareUtil(Robolectric.buildActivity(Activity.class).setup().get());
		// Callbacks append their names, so the final string checks both which callbacks ran and
		// their order.
		final StringBuilder calls = new StringBuilder();
		SinaShareUtil.IBindSinaListener bind = new SinaShareUtil.IBindSinaListener() {
			public void onBindSuccess() { calls.append("bind "); }
			public void onBindFail(Bundle bundle) { calls.append("bindFail "); }
			public void onBindAlready() { calls.append("bindAlready "); }
		};
		SinaShareUtil.IUnBindSinalIstener unbind = new SinaShareUtil.IUnBindSinalIstener() {
			public void onUnbindSuccess() { calls.append("unbind "); }
			public void onUnbindFail() { calls.append("unbindFail "); }
			public void onUnbindAlready() { calls.append("unbindAlready "); }
		};
		assertFalse(util.isBind());
		util.bindWeibo(bind);
		assertTrue(util.isBind());
		// A second bind reports already-bound and a second unbind already-unbound, instead of
		// repeating success.
		util.bindWeibo(bind);
		util.unBindWeibo(unbind);
		assertFalse(util.isBind());
		util.unBindWeibo(unbind);
		assertEquals("bind bindAlready unbind unbindAlready ", calls.toString());
	}

	@Test
	public void uploadWithPictureSignsInAndAnswersTheActivity() {
		ActivityController<WeiboActivity> controller = Robolectric.buildActivity(WeiboActivity.class).setup();
		WeiboActivity a = controller.get();
		Bitmap picture = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
		// Empty text is refused with a toast before any screen is started.
		a.shareUtil.uploadMessage("", picture);
		assertEquals("分享内容不能为空", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());

		a.shareUtil.uploadMessage("好书推荐", picture);
		// Sharing while unbound signs in first, so the util is bound afterwards.
		assertTrue(a.shareUtil.isBind());
		Intent back = shadowOf(a).getNextStartedActivity();
		// The started intent carries the picture as the "image" extra; fed back as a new intent it
		// yields errCode 0 and an errMsg equal to the shared text.
		assertNotNull(back.getParcelableExtra("image"));
		controller.newIntent(back);
		assertEquals(0, a.response.errCode);
		assertEquals("好书推荐", a.response.errMsg);
	}
}
