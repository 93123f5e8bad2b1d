/*
 * Drives ShareActvity and GetFriendList under Robolectric. start builds the screen from flag,
 * message and html_addr extras; signIn stores a token, an expiry and a user name through
 * Util.saveData under keys prefixed by the flag, so the screen opens signed in. idle runs the main
 * looper's posted work, which the tests call before reading toasts from sends, sign-ins and
 * account switches. The tests cover the character counter and its limit, sending with and without
 * a session, switching accounts, failed and late answers, and adding friend mentions within the
 * remaining budget.
 */
package com.milelio.share.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.milelio.share.R;
import com.milelio.share.logic.WeiBoLogic;
import com.milelio.share.util.Util;

@RunWith(RobolectricTestRunner.class)
public class ShareActvityTest {

	private static ShareActvity start(String flag, String message, String link) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActvity.class)
				.putExtra("flag", flag).putExtra("message", message).putExtra("html_addr", link);
		return Robolectric.buildActivity(ShareActvity.class, intent).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void signIn(String flag, String name) {
		Util.saveData(flag + "_access_token", RuntimeEnvironment.getApplication(), "token");
		Util.saveData("sina_expires_in", RuntimeEnvironment.getApplication(), "86400");
		Util.saveData(flag + "_username", RuntimeEnvironment.getApplication(), name);
	}

	@Test
	public void showsMessageLinkCounterAndAccountThenSends() {
		signIn("sina", "小明");
		ShareActvity a = start("sina", "好消息", "http://a.cn/1");
		assertEquals("好消息", text(a, R.id.input));
		assertEquals("http://a.cn/1", text(a, R.id.default_tv));
		// 140 - 链接 7 - 正文 3
		assertEquals("您还可以输入130个字符!", text(a, R.id.size));
		assertEquals("小明", text(a, R.id.id_share_weibo_account_name));
		a.findViewById(R.id.send).performClick();
		idle();
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
	}

	@Test
	public void sendWithoutSessionSignsInFirst() {
		ShareActvity a = start("tengxun", "好消息", "http://a.cn/1");
		// With no stored session the account name is hidden; sending signs in first, storing the
		// new user name, and then sends and closes.
		assertEquals(View.GONE, a.findViewById(R.id.id_share_weibo_account_name).getVisibility());
		a.findViewById(R.id.send).performClick();
		idle();
		assertEquals("腾讯用户", Util.readData("tengxun_username", a));
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
	}

	@Test
	public void switchAccountShowsTheNewName() {
		for (String flag : new String[] { "sina", "tengxun" }) {
			signIn(flag, "旧帐号");
			ShareActvity a = start(flag, "m", "u");
			assertEquals("旧帐号", text(a, R.id.id_share_weibo_account_name));
			// Clicking the account name switches account; the name shown afterwards depends on the
			// flag.
			a.findViewById(R.id.id_share_weibo_account_name).performClick();
			idle();
			assertEquals(flag.equals("sina") ? "新浪用户" : "腾讯用户", text(a, R.id.id_share_weibo_account_name));
		}
	}

	@Test
	public void typingPastTheLimitDropsTheChar() {
		StringBuilder full = new StringBuilder();
		// 139 characters of text plus the one-character link "u" fill the limit of 140, so the
		// counter shows 0.
		for (int i = 0; i < 139; i++)
			full.append('中');
		ShareActvity a = start("sina", full.toString(), "u");
		EditText input = (EditText) a.findViewById(R.id.input);
		assertEquals("您还可以输入0个字符!", text(a, R.id.size));
		// A character typed at the limit is removed again, leaving the text and counter unchanged.
		input.getText().insert(input.getSelectionStart(), "字");
		assertEquals(full.toString(), input.getText().toString());
		assertEquals("您还可以输入0个字符!", text(a, R.id.size));
		// 传来的正文已超出字数时，删去第一个字只删这一个
		full.append("中中");
		a = start("sina", full.toString(), "u");
		input = (EditText) a.findViewById(R.id.input);
		input.setSelection(1);
		input.getText().delete(0, 1);
		assertEquals(full.substring(1), input.getText().toString());
	}

	@Test
	public void failedSendsToastAndALateAnswerAfterCloseIsSafe() {
		ActivityController<ShareActvity> c = Robolectric.buildActivity(ShareActvity.class,
				new Intent(RuntimeEnvironment.getApplication(), ShareActvity.class)
						.putExtra("flag", "sina").putExtra("message", "m").putExtra("html_addr", "u")).setup();
		// Calling the WeiBoLogic singleton's send listeners directly imitates a failed answer from
		// each service; each toasts a failure and leaves the screen open.
		WeiBoLogic.getInstance().sina_send_listener.onError(new com.weibo.sdk.android.WeiboException());
		idle();
		assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
		// Resetting the toasts ensures the second check sees the second failure's toast, not the
		// first one left over.
		ShadowToast.reset();
		WeiBoLogic.getInstance().tt_send_listener.onError(new com.milelio.share.tt.WeiboException());
		idle();
		assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
		assertFalse(c.get().isFinishing());
		// 关掉分享界面后才到的新浪应答
		c.pause().stop().destroy();
		// The test passes only if this late success after destroy and the idle that follows throw
		// nothing.
		WeiBoLogic.getInstance().sina_send_listener.onComplete("{}");
		idle();
	}

	@Test
	public void mentionedFriendsAreAddedToTheMessage() {
		signIn("tengxun", "小明");
		ShareActvity a = start("tengxun", "m", "u");
		a.doAite();
		Intent request = shadowOf(a).getNextStartedActivity();
		// The friend list's budget here is 138, i.e. 140 less the one-character text "m" and link
		// "u".
		assertEquals(138, request.getIntExtra("num", 0));
		GetFriendList list = Robolectric.buildActivity(GetFriendList.class, request).setup().get();
		ListView friends = (ListView) list.findViewById(R.id.friend_list);
		friends.performItemClick(null, 0, 0);
		list.findViewById(R.id.send).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		Intent result = shadowOf(list).getResultIntent();
		assertEquals("@青年小张 ", result.getStringExtra("friendlist"));

		shadowOf(a).receiveResult(request, Activity.RESULT_OK, result);
		assertEquals("@青年小张 ", text(a, R.id.friendname));
		// 140 - "m@青年小张 u" 的 6
		assertEquals("您还可以输入134个字符!", text(a, R.id.size));
		// 再次打开时，已选好友的字数退回给列表，两次相同
		for (int i = 0; i < 2; i++) {
			a.doAite();
			request = shadowOf(a).getNextStartedActivity();
			assertEquals(139, request.getIntExtra("num", 0));
			assertEquals("@青年小张 ", request.getStringExtra("isSelectFriend"));
		}
	}

	@Test
	public void friendListKeepsWithinTheBudget() {
		signIn("sina", "小明");
		Intent request = new Intent(RuntimeEnvironment.getApplication(), GetFriendList.class)
				.putExtra("tag", "sina").putExtra("num", 5).putExtra("isSelectFriend", "@青年小李 ");
		GetFriendList list = Robolectric.buildActivity(GetFriendList.class, request).setup().get();
		ListView friends = (ListView) list.findViewById(R.id.friend_list);
		// Item 1 does not fit in a budget of 5 together with the preselected mention, so it is
		// refused with a toast.
		friends.performItemClick(null, 1, 1);
		assertEquals("超出字数限制", ShadowToast.getTextOfLatestToast());
		friends.performItemClick(null, 0, 0);
		// After item 0 is clicked the same click fits, and the result holds only the new mention,
		// without the preselected one.
		friends.performItemClick(null, 1, 1);
		list.findViewById(R.id.send).performClick();
		assertEquals("@青年小王 ", shadowOf(list).getResultIntent().getStringExtra("friendlist"));
	}
}
