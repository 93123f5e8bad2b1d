/*
 * Drives HomeActivity under Robolectric against the StubServer that Backend.start returns before
 * each test, then reads views, shared preferences, toasts, dialogs and the server's request log.
 * Most tests call open() first. It launches through Backend, waits for the version request and a
 * short settle, and is the only place controller is set, so tests that pause, resume or deliver
 * intents must use it. The helpers look views up on whichever HomeActivity the test last assigned
 * to home.
 */
package com.milelio.gongqing.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.milelio.gongqing.Backend;
import com.milelio.gongqing.R;
import com.milelio.gongqing.bean.LeftMenuItem;
import com.milelio.gongqing.bean.Meeting;
import com.milelio.gongqing.db.logic.LeftMenuLogic;
import com.milelio.gongqing.ui.activity.AddSubscribeActivity;
import com.milelio.gongqing.ui.fragment.PersonMsg;
import com.milelio.gongqing.ui.fragment.ReadFragment;
import com.milelio.gongqing.ui.meeting.MeetUtil;

import net.simonvt.menudrawer.MenuDrawer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	/**
	 * Records each call as a "METHOD path" string in requests(); after stop(), the app's later
	 * requests fail.
	 */
	private StubServer server;
	private ActivityController<HomeActivity> controller;
	private HomeActivity home;

	@Before
	public void setUp() throws Exception {
		server = Backend.start();
	}

	private void open() {
		// A version the tests expect not to prompt for, so launchLoadsMenusAndOpensHome can assert
		// that no dialog appeared; newerVersionOffersUpdate sets a higher one instead.
		server.setLatestVersion("1.0", "");
		controller = Backend.launch();
		home = controller.get();
		// The version request goes out during start-up, so waiting for it shows the launch has
		// reached the network before anything is inspected.
		Backend.waitFor(() -> server.requests().contains("POST version/update"));
		// A further 300 ms of wall-clock time, polled through waitFor, lets replies that arrive
		// after the version request be handled before assertions.
		long settled = System.currentTimeMillis() + 300;
		Backend.waitFor(() -> System.currentTimeMillis() > settled);
	}

	private TextView text(int id) {
		return (TextView) home.findViewById(id);
	}

	private ListAdapter list(int id) {
		return ((ListView) home.findViewById(id)).getAdapter();
	}

	/**
	 * Linear search of the left menu by LeftMenuItem.name; -1 means the entry is absent, as
	 * chosenSectionsRebuildTheDrawer expects after unsubscribing.
	 */
	private int leftRow(String name) {
		ListAdapter a = list(R.id.listview_leftmenu);
		for (int i = 0; i < a.getCount(); i++) {
			if (((LeftMenuItem) a.getItem(i)).name.equals(name)) {
				return i;
			}
		}
		return -1;
	}

	private Button bindButton(int row) {
		// A null convertView makes the adapter build a fresh row on every call, so the label
		// reflects current state; the waits therefore call bindButton again instead of holding one
		// button.
		return (Button) list(R.id.listview_rightmenu).getView(row, null, null).findViewById(R.id.bind);
	}

	private static void ok(AlertDialog d) {
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work the click posted before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void launchLoadsMenusAndOpensHome() {
		open();
		assertEquals("江苏青年荟", text(R.id.textview_title).getText().toString());
		// Twelve menus sit in the static list and are saved through LeftMenuLogic, while the list
		// adapter reports one row more than there are menus.
		assertEquals(12, LeftMenuItem.leftMenus.size());
		assertEquals(13, list(R.id.listview_leftmenu).getCount());
		assertEquals(12, LeftMenuLogic.getInstance(home).getLeftMenus().size());
		assertTrue(server.requests().contains("GET index/getmenus"));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void launchWithoutNetworkFallsBackToSavedMenus() {
		open();
		// With the server stopped, the second launch must still end up with twelve menus and
		// thirteen rows.
		server.stop();
		home = Backend.launch().get();
		assertEquals(12, LeftMenuItem.leftMenus.size());
		assertEquals(13, list(R.id.listview_leftmenu).getCount());
	}

	@Test
	public void newerVersionOffersUpdate() {
		server.setLatestVersion("9.0", "http://files.league-portal.example/app/new.apk");
		home = Backend.launch().get();
		Backend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您的软件有新版本，请更新", shadowOf(d).getMessage().toString());
		// Confirming the update starts a VIEW intent whose data is the download address the server
		// returned.
		ok(d);
		Intent browser = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://files.league-portal.example/app/new.apk", browser.getDataString());
	}

	@Test
	public void leftDrawerOpensSection() {
		open();
		home.findViewById(R.id.button_menu).performClick();
		assertEquals(MenuDrawer.STATE_OPEN, home.mMenuDrawer.getDrawerState());
		ListView left = (ListView) home.findViewById(R.id.listview_leftmenu);
		int row = leftRow("阅读");
		ImageView icon = (ImageView) left.getAdapter().getView(row, null, left).findViewById(R.id.leftmenuicon);
		// Icons load asynchronously, so the test waits for the drawable before clicking the row.
		Backend.waitFor(() -> icon.getDrawable() != null);
		// Clicking replaces the fragment in layout_frame, retitles the page and closes the drawer;
		// idling lets the fragment transaction run.
		left.performItemClick(null, row, row);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("阅读", text(R.id.textview_title).getText().toString());
		assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.layout_frame) instanceof ReadFragment);
		assertEquals(MenuDrawer.STATE_CLOSED, home.mMenuDrawer.getDrawerState());
	}

	@Test
	public void chosenSectionsRebuildTheDrawer() {
		open();
		home.findViewById(R.id.add_sub).performClick();
		// The subscription screen is started for a result and built from that same intent, and
		// both screens read the static LeftMenuItem.leftMenus.
		Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
		AddSubscribeActivity add = Robolectric.buildActivity(AddSubscribeActivity.class, intent).setup().get();
		ListView rows = (ListView) add.findViewById(R.id.listview);
		// Tapping oper on row 5 toggles the entry at index 5 of LeftMenuItem.leftMenus, here the
		// reading section.
		rows.getAdapter().getView(5, null, rows).findViewById(R.id.oper).performClick();
		assertEquals("阅读", LeftMenuItem.leftMenus.get(5).name);
		// Even a cancelled result makes home rebuild the drawer. After the first tap it has 12
		// rows and no reading row. After the second tap the entry is back at list row 6, one past
		// its index 5 because of the extra row.
		shadowOf(home).receiveResult(intent, Activity.RESULT_CANCELED, null);
		assertEquals(12, list(R.id.listview_leftmenu).getCount());
		assertEquals(-1, leftRow("阅读"));
		rows.getAdapter().getView(5, null, rows).findViewById(R.id.oper).performClick();
		shadowOf(home).receiveResult(intent, Activity.RESULT_CANCELED, null);
		assertEquals(6, leftRow("阅读"));
	}

	@Test
	public void settingsDrawerBindsAccountsAndShowsTaskLogout() {
		open();
		home.findViewById(R.id.button_setting).performClick();
		assertEquals(MenuDrawer.STATE_OPEN, home.mMenuDrawer.getDrawerState());
		assertEquals("绑定", bindButton(0).getText().toString());
		// Row 0 changes its label asynchronously, so each change is awaited; the last unbind of
		// row 1 is asserted at once because its label changes within the click.
		bindButton(0).performClick();
		Backend.waitFor(() -> "解除绑定".equals(bindButton(0).getText().toString()));
		bindButton(0).performClick();
		Backend.waitFor(() -> "绑定".equals(bindButton(0).getText().toString()));
		bindButton(1).performClick();
		Backend.waitFor(() -> "解除绑定".equals(bindButton(1).getText().toString()));
		bindButton(1).performClick();
		assertEquals("绑定", bindButton(1).getText().toString());

		View logout = home.findViewById(R.id.textView_logout);
		assertEquals(View.GONE, logout.getVisibility());
		// A stored task login id makes the logout entry visible once pause and resume make home
		// read the preference again; tapping it stores an empty id and hides the entry.
		home.getSharedPreferences("task_login", 0).edit().putString("id", "1").commit();
		controller.pause().resume();
		assertEquals(View.VISIBLE, logout.getVisibility());
		logout.performClick();
		assertEquals("", home.getSharedPreferences("task_login", 0).getString("id", null));
		assertEquals(View.GONE, logout.getVisibility());
	}

	@Test
	public void meetingLogoutAsksWhenLoggedIn() {
		open();
		// Menu 33 is the meeting section. Its logout button toasts when no meeting login is saved,
		// and asks for confirmation once MeetUtil.saveLogin has stored one.
		home.changeFragment(33);
		Button loginout = (Button) home.findViewById(R.id.button_loginout);
		assertEquals(View.VISIBLE, loginout.getVisibility());
		loginout.performClick();
		assertEquals("还没有登录", ShadowToast.getTextOfLatestToast());
		Meeting meeting = new Meeting();
		meeting.id = "1001";
		MeetUtil.saveLogin(meeting, home);
		loginout.performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否退出会议？", shadowOf(d).getMessage().toString());
		ok(d);
		assertFalse(MeetUtil.isLogin(home));
	}

	@Test
	public void taskPagePersonCenterOpensProfile() {
		open();
		// Both the task login id and the flag preference are set before menu 34 is shown; then
		// button_percenter is visible and starts PersonMsg.
		home.getSharedPreferences("task_login", 0).edit().putString("id", "1").commit();
		home.getSharedPreferences("flag", 0).edit().putString("flag", "1").commit();
		home.changeFragment(34);
		shadowOf(Looper.getMainLooper()).idle();
		Button percenter = (Button) home.findViewById(R.id.button_percenter);
		assertEquals(View.VISIBLE, percenter.getVisibility());
		percenter.performClick();
		assertEquals(PersonMsg.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void weiboShareResultShowsToast() {
		open();
		// Each new intent carries a share result: errCode 0 and 1 give their own toasts, and code
		// 2 appends errMsg to the failure text.
		controller.newIntent(new Intent().putExtra("errCode", 0));
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		controller.newIntent(new Intent().putExtra("errCode", 1));
		assertEquals("取消分享", ShadowToast.getTextOfLatestToast());
		controller.newIntent(new Intent().putExtra("errCode", 2).putExtra("errMsg", "网络错误"));
		assertEquals("分享失败Error Message: 网络错误", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backClosesDrawerThenExitLogsOut() {
		open();
		Meeting meeting = new Meeting();
		meeting.id = "1001";
		MeetUtil.saveLogin(meeting, home);
		home.getSharedPreferences("task_login", 0).edit().putString("id", "1").commit();
		// With the drawer open, the first back press returns true, closes the drawer and shows no
		// dialog; only the second press asks to exit.
		home.findViewById(R.id.button_menu).performClick();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals(MenuDrawer.STATE_CLOSED, home.mMenuDrawer.getDrawerState());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要退出吗？", shadowOf(d).getMessage().toString());
		// Confirming exit clears the meeting login, sends task/logout for the stored task login
		// and then kills the process, which ShadowProcess records.
		ok(d);
		assertFalse(MeetUtil.isLogin(home));
		int pid = android.os.Process.myPid();
		Backend.waitFor(() -> ShadowProcess.wasKilled(pid));
		assertTrue(server.requests().contains("POST task/logout"));
	}

	@Test
	public void exitStaysWhenTaskLogoutFails() {
		open();
		home.getSharedPreferences("task_login", 0).edit().putString("id", "1").commit();
		// With the server stopped the task logout fails, so a timeout toast appears and the
		// process is left running.
		server.stop();
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ok(ShadowAlertDialog.getLatestAlertDialog());
		Backend.waitFor(() -> "网络连接超时，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}
}
