/*
 * Opens the meeting section as menu 33 of a launched home and drives its login, expiry, logout,
 * information screens, material downloads and picture viewer. login() fills the id and password,
 * clears earlier toasts and waits for a new one, so callers read the outcome from the latest
 * toast. open() taps a menu button, checks which screen was started and builds that screen from
 * the same intent. Downloaded materials land under LogicFace.sdPath, and later lists label rows
 * from it.
 */
package com.milelio.gongqing.ui.meeting;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.milelio.gongqing.Backend;
import com.milelio.gongqing.FusionCode;
import com.milelio.gongqing.R;
import com.milelio.gongqing.db.logic.MeetMenuLogic;
import com.milelio.gongqing.logic.LogicFace;
import com.milelio.gongqing.ui.HomeActivity;
import com.milelio.gongqing.view.ZoomableImageView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MeetingTest {

	private StubServer server;
	private HomeActivity home;

	/** Opens the meeting section the way the program does: launcher, home, menu 33. */
	@Before
	public void setUp() throws Exception {
		server = Backend.start();
		home = Backend.launch().get();
		home.changeFragment(33);
		// The login button exists only once the meeting fragment's view is attached, so this wait
		// marks the section as ready.
		Backend.waitFor(() -> home.findViewById(R.id.meeting_login) != null);
	}

	private void login(String id, String pwd) {
		((EditText) home.findViewById(R.id.meeting_id)).setText(id);
		((EditText) home.findViewById(R.id.meeting_pwd)).setText(pwd);
		// Resetting first means only the toast from this attempt can end the wait below.
		ShadowToast.reset();
		home.findViewById(R.id.meeting_login).performClick();
		Backend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
	}

	/** Taps a meeting menu entry and builds the screen it starts. */
	private <T extends Activity> T open(int button, Class<T> type) {
		home.findViewById(button).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static String html(Activity a) {
		// Reads the HTML the screen last passed to loadDataWithBaseURL on its WebView.
		return shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void loginShowsMeetingMenu() {
		login("1001", "8888");
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		// A successful login shows after_login_view and saves the meeting, which MeetMenuLogic
		// returns.
		assertEquals(View.VISIBLE, home.findViewById(R.id.after_login_view).getVisibility());
		assertEquals("全省共青团工作会议", MeetMenuLogic.getInstance(home).getMeeting().name);
	}

	@Test
	public void refusedLoginsToastTheReason() throws Exception {
		// A wrong password, a closed meeting and an unknown meeting each toast their own reason
		// and save nothing; with the server stopped, the valid login toasts the timeout.
		login("1001", "1111");
		assertEquals("会议密码不正确", ShadowToast.getTextOfLatestToast());
		login("1002", "1234");
		assertEquals("会议已关闭", ShadowToast.getTextOfLatestToast());
		login("1003", "0000");
		assertEquals("该会议不存在，或还没有开始会议", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, home.findViewById(R.id.after_login_view).getVisibility());
		assertNull(MeetMenuLogic.getInstance(home).getMeeting());
		server.stop();
		login("1001", "8888");
		assertEquals(home.getString(R.string.NETWORK_TIMEOUT), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loginLastsKeepTimeAndLogsOut() {
		home.findViewById(R.id.button_loginout).performClick();
		assertEquals("还没有登录", ShadowToast.getTextOfLatestToast());
		login("1001", "8888");
		// Leaving for menu 1 and coming back shows that the login survives re-entry.
		home.changeFragment(1);
		reenter();
		assertEquals(View.VISIBLE, home.findViewById(R.id.after_login_view).getVisibility());
		SharedPreferences prefs = home.getSharedPreferences("meeting_login", 0);
		// Backdating the stored time by KEEP_LOGIN_TIME minus 60000 ms leaves the login a minute
		// short of expiry, so it holds. Backdating by KEEP_LOGIN_TIME plus 1000 ms puts it a
		// second past. Re-entry then toasts the timeout, hides the menu and clears the saved
		// meeting.
		prefs.edit().putLong("time", System.currentTimeMillis() - FusionCode.KEEP_LOGIN_TIME + 60000).commit();
		reenter();
		assertEquals(View.VISIBLE, home.findViewById(R.id.after_login_view).getVisibility());
		prefs.edit().putLong("time", System.currentTimeMillis() - FusionCode.KEEP_LOGIN_TIME - 1000).commit();
		reenter();
		assertEquals("登录时间超时，请重新登录", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, home.findViewById(R.id.after_login_view).getVisibility());
		assertNull(MeetMenuLogic.getInstance(home).getMeeting());
		login("1001", "8888");
		home.findViewById(R.id.button_loginout).performClick();
		// Confirming logout clears the login, so the next entry shows unlogin_view.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		reenter();
		assertFalse(MeetUtil.isLogin(home));
		assertEquals(View.VISIBLE, home.findViewById(R.id.unlogin_view).getVisibility());
	}

	/** Shows the meeting section anew, as the menu does. */
	private void reenter() {
		ShadowToast.reset();
		home.changeFragment(33);
		// Idling runs the work queued by the fragment change before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void helpShowsServerText() {
		// Help loads its server text without any login.
		MeetExplanActivity help = open(R.id.meeting_user_explain, MeetExplanActivity.class);
		Backend.waitFor(() -> shadowOf((WebView) help.findViewById(R.id.webview)).getLastLoadDataWithBaseURL() != null);
		assertTrue(html(help).contains("会议室使用说明"));
	}

	@Test
	public void noticeAttendeesAndScheduleShowSavedMeeting() {
		login("1001", "8888");
		MeetXuzhiActivity notice = open(R.id.meeting_xuzhi, MeetXuzhiActivity.class);
		// The notice fields come from the meeting saved at login; this meeting has a place, so
		// map_line shows.
		assertEquals("全省共青团工作会议", ((TextView) notice.findViewById(R.id.meet_name)).getText().toString());
		assertEquals("2014-06-20 09:00", ((TextView) notice.findViewById(R.id.meet_time)).getText().toString());
		assertEquals("南京市北京西路青年会堂", ((TextView) notice.findViewById(R.id.meet_address)).getText().toString());
		assertTrue(((TextView) notice.findViewById(R.id.meet_attention)).getText().toString().contains("请提前十五分钟入场"));
		assertEquals(View.VISIBLE, notice.findViewById(R.id.map_line).getVisibility());
		assertTrue(html(open(R.id.meeting_renyuan, MeetRenyuanActivity.class)).contains("各市团委书记"));
		assertTrue(html(open(R.id.meeting_anpai, MeetAnpaiActivity.class)).contains("10:00 工作报告"));
	}

	@Test
	public void materialDownloadsThenOpens() {
		login("1001", "8888");
		MeetXiazaiActivity list = open(R.id.meeting_xiazai, MeetXiazaiActivity.class);
		ListView lv = (ListView) list.findViewById(R.id.listview);
		assertEquals(3, lv.getAdapter().getCount());
		for (int i = 0; i < 2; i++) {
			String type = i == 0 ? "application/msword" : "application/pdf";
			final int row = i;
			// button() reads laid-out children, so the list is populated again after each change
			// to pick up the new label.
			shadowOf(lv).populateItems();
			assertEquals("下载", button(lv, row).getText().toString());
			ShadowToast.reset();
			// Downloading writes the file under LogicFace.sdPath and toasts success. The row then
			// offers viewing, and a tap starts ACTION_VIEW with a MIME type chosen from the
			// extension: doc gives application/msword and pdf gives application/pdf.
			button(lv, row).performClick();
			Backend.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("下载成功"));
			assertTrue(new File(LogicFace.sdPath, i == 0 ? "工作报告1.doc" : "会议议程2.pdf").length() > 0);
			shadowOf(lv).populateItems();
			assertEquals("查看", button(lv, row).getText().toString());
			button(lv, row).performClick();
			Intent view = shadowOf(list).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(type, view.getType());
		}
		// A fresh list labels rows by what is on disk: row 1 was downloaded, row 2 was not.
		MeetXiazaiActivity again = open(R.id.meeting_xiazai, MeetXiazaiActivity.class);
		ListView known = (ListView) again.findViewById(R.id.listview);
		shadowOf(known).populateItems();
		assertEquals("查看", button(known, 1).getText().toString());
		assertEquals("下载", button(known, 2).getText().toString());
		// checkActivities(true) makes startActivity fail when nothing resolves the intent, so
		// opening the pdf toasts that no app can open it.
		shadowOf(again.getApplication()).checkActivities(true);
		button(known, 1).performClick();
		assertEquals("手机没有安装可以打开该pdf文件的软件", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void meetingWithoutPlaceOrMaterials() throws Exception {
		// Meeting 1002 refuses logins as closed unless its state is set open. Its notice shows a
		// place without map_line, and its empty material list toasts that there is nothing.
		server.setMeetingState("1002", "open");
		login("1002", "1234");
		MeetXuzhiActivity notice = open(R.id.meeting_xuzhi, MeetXuzhiActivity.class);
		assertEquals("团省委三楼会议室", ((TextView) notice.findViewById(R.id.meet_address)).getText().toString());
		assertEquals(View.GONE, notice.findViewById(R.id.map_line).getVisibility());
		ShadowToast.reset();
		MeetXiazaiActivity list = open(R.id.meeting_xiazai, MeetXiazaiActivity.class);
		assertEquals(0, ((ListView) list.findViewById(R.id.listview)).getAdapter().getCount());
		assertEquals("暂无资料", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void materialFailuresAndKnownFiles() {
		login("1001", "8888");
		MeetXiazaiActivity list = open(R.id.meeting_xiazai, MeetXiazaiActivity.class);
		ListView lv = (ListView) list.findViewById(R.id.listview);
		shadowOf(lv).populateItems();
		ShadowToast.reset();
		// Row 2 downloads successfully, yet tapping it afterwards starts no screen.
		button(lv, 2).performClick();
		Backend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("参会名单下载成功", ShadowToast.getTextOfLatestToast());
		shadowOf(lv).populateItems();
		button(lv, 2).performClick();
		assertNull(shadowOf(list).getNextStartedActivity());
		server.stop();
		ShadowToast.reset();
		// With the server stopped, the download of row 1 fails: a failure toast appears, the label
		// stays on download and no file is left behind.
		button(lv, 1).performClick();
		Backend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("会议议程下载失败", ShadowToast.getTextOfLatestToast());
		shadowOf(lv).populateItems();
		assertEquals("下载", button(lv, 1).getText().toString());
		assertFalse(new File(LogicFace.sdPath, "会议议程2.pdf").exists());
	}

	private static Button button(ListView lv, int row) {
		// getChildAt counts only laid-out children, so row must be among the views populateItems
		// created.
		return (Button) lv.getChildAt(row).findViewById(R.id.download);
	}

	/** Taps the page where its WebView reports a picture at src, and builds the screen that the tap starts. */
	private static MeetPicActivity tapPicture(Activity page, String src) {
		WebView web = (WebView) page.findViewById(R.id.webview);
		// The hit test result makes the WebView report a picture at src. A down and an up at the
		// same time and point form a tap, and the started screen must carry src as its image
		// extra.
		shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, src));
		long t = SystemClock.uptimeMillis();
		web.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		web.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
		Intent intent = shadowOf(page).getNextStartedActivity();
		assertEquals(src, intent.getStringExtra("image"));
		return Robolectric.buildActivity(MeetPicActivity.class, intent).setup().get();
	}

	@Test
	public void pictureInScheduleOrAttendeesOpensInTheViewer() {
		login("1001", "8888");
		String hall = "http://img.league-portal.example/meet/hall.png";
		String seats = "http://img.league-portal.example/meet/seats.png";
		Activity schedule = open(R.id.meeting_anpai, MeetAnpaiActivity.class);
		assertTrue(html(schedule).contains(hall));
		ZoomableImageView image = (ZoomableImageView) tapPicture(schedule, hall).findViewById(R.id.show_webimage_imageview);
		// The viewer loads the picture asynchronously; the hall picture decodes to a bitmap 160
		// pixels wide.
		Backend.waitFor(() -> image.getDrawable() != null);
		assertEquals(160, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		Activity attendees = open(R.id.meeting_renyuan, MeetRenyuanActivity.class);
		assertTrue(html(attendees).contains(seats));
		ZoomableImageView seating = (ZoomableImageView) tapPicture(attendees, seats).findViewById(R.id.show_webimage_imageview);
		Backend.waitFor(() -> seating.getDrawable() != null);
		ShadowToast.reset();
		// An address that is not a picture still opens the viewer, which then toasts the download
		// failure.
		tapPicture(attendees, "http://img.league-portal.example/meet/none.txt");
		Backend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("图片下载失败", ShadowToast.getTextOfLatestToast());
	}
}
