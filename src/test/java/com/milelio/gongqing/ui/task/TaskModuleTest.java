/*
 * Drives the task screens of HomeActivity end to end under Robolectric against a stub server
 * started fresh for each test, checking both the UI (toasts, views, started intents) and the
 * records the server stores. Helpers chain the way a user moves: clickLogin fills the login form,
 * login waits for and takes the started profile intent, open builds the target activity from that
 * intent and waits out the shared progress dialog, and back hands the finished screen's result to
 * home. List helpers unwrap the ListView adapter to find rows by task id, wait for row counts or
 * accepted/complete states, and drive the detail and submit-menu flows.
 */
package com.milelio.gongqing.ui.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.milelio.gongqing.Backend;
import com.milelio.gongqing.FusionCode;
import com.milelio.gongqing.R;
import com.milelio.gongqing.bean.TaskList;
import com.milelio.gongqing.ui.HomeActivity;
import com.milelio.gongqing.ui.activity.ChangePsd;
import com.milelio.gongqing.ui.activity.TaskContent;
import com.milelio.gongqing.ui.activity.TaskExplain;
import com.milelio.gongqing.ui.adapter.ListTaskAdapter;
import com.milelio.gongqing.ui.choosemore.ImgFileListActivity;
import com.milelio.gongqing.ui.fragment.PersonMsg;
import com.milelio.gongqing.util.ProgressDialogUtil;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;

/** The task module (menu 34): login, profile, password, help, list, detail and submitting. */
@RunWith(RobolectricTestRunner.class)
public class TaskModuleTest {

	private StubServer server;
	private HomeActivity home;

	@Before
	public void setUp() throws Exception {
		server = Backend.start();
		home = Backend.launch().get();
		home.changeFragment(34);
		// The wait polls rather than asserting at once, so the fragment switch to the task menu
		// can finish before any test touches the login form.
		Backend.waitFor(() -> home.findViewById(R.id.task_login) != null);
	}

	private static void set(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Runs the action and waits for the next toast, which must say text. */
	private static void toast(String text, Runnable action) {
		// Counting toasts before the action means a new toast must appear; checking only the
		// latest text would pass on a stale toast that already had the same text.
		int shown = ShadowToast.shownToastCount();
		action.run();
		Backend.waitFor(() -> ShadowToast.shownToastCount() > shown);
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		// Failing here when the intent targets another class reports the wrong screen directly,
		// instead of building an activity from an intent meant for something else.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		T a = Robolectric.buildActivity(type, intent).setup().get();
		// Views are read only after the shared ProgressDialogUtil dialog is hidden, so any load
		// that showed it has ended.
		Backend.waitFor(() -> !ProgressDialogUtil.getInstance().isShowing());
		return a;
	}

	private void clickLogin(String name, String password) {
		set(home, R.id.task_num, name);
		set(home, R.id.task_psd, password);
		home.findViewById(R.id.task_login).performClick();
	}

	private Intent login(String name, String password) {
		clickLogin(name, password);
		// Peeking leaves the intent in place while polling; the get that follows removes it, so a
		// later getNextStartedActivity in the same test does not see it again.
		Backend.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		return shadowOf(home).getNextStartedActivity();
	}

	/** Hands a finished screen's result back to the home screen that started it with intent. */
	private void back(Intent intent, Activity done) {
		assertTrue(done.isFinishing());
		// Robolectric does not deliver activity results by itself; passing the same intent home
		// started lets receiveResult match it to home's original request.
		shadowOf(home).receiveResult(intent, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
	}

	private ListAdapter tasks() {
		// The list carries a load-more footer (loadMore clicks the last view), so its adapter is a
		// HeaderViewListAdapter; unwrapping it gives only task rows, so counts and indexes here
		// exclude the footer.
		return ((HeaderViewListAdapter) ((ListView) home.findViewById(R.id.task)).getAdapter()).getWrappedAdapter();
	}

	/** Logs in, leaves the profile with the back key and waits for count rows. */
	private void showList(String name, String password, int count) {
		Intent intent = login(name, password);
		PersonMsg profile = open(PersonMsg.class, intent);
		// Leaving by the back key rather than saving lets showList pass through an already
		// complete profile without editing it.
		profile.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		back(intent, profile);
		waitRows(count);
	}

	private void waitRows(int count) {
		// The null check comes first because the list view does not exist until the fragment has
		// switched; the dialog check keeps a reload in progress from counting as done.
		Backend.waitFor(() -> home.findViewById(R.id.task) != null && tasks().getCount() == count
				&& !ProgressDialogUtil.getInstance().isShowing());
	}

	/**
	 * Returns -1 when the task is not listed; row passes that straight to getView, so callers must
	 * know the task is present.
	 */
	private int index(String taskId) {
		for (int i = 0; i < tasks().getCount(); i++) {
			if (((TaskList) tasks().getItem(i)).task_id.equals(taskId)) {
				return i;
			}
		}
		return -1;
	}

	private View row(String taskId) {
		// A fresh row view is built on each call, so its clickable state reflects the item's
		// current data rather than an old on-screen view.
		return tasks().getView(index(taskId), null, (ViewGroup) home.findViewById(R.id.task));
	}

	/** Waits until the list shows the task as "accepted,complete" (e.g. "1,0"). */
	private void waitState(String taskId, String state) {
		// The index is looked up again on every poll because a reload can move the task to another
		// row between polls.
		Backend.waitFor(() -> index(taskId) >= 0 && state.equals(((TaskList) tasks().getItem(index(taskId))).is_accept
				+ "," + ((TaskList) tasks().getItem(index(taskId))).is_complete));
	}

	private void loadMore(int count) {
		// Unlike tasks(), this is the full adapter, so its last view is the load-more footer and
		// clicking it requests the next page.
		ListAdapter all = ((ListView) home.findViewById(R.id.task)).getAdapter();
		all.getView(all.getCount() - 1, null, null).performClick();
		waitRows(count);
	}

	/** Opens the task's detail from its row, accepts it and hands the result back. */
	private TaskContent accept(String taskId) {
		row(taskId).findViewById(R.id.imageView_rec).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		// The detail screen receives task_id and is_accept extras; "11,0" for task 11 shows it was
		// opened from an unaccepted row.
		assertEquals(taskId + ",0", intent.getStringExtra("task_id") + "," + intent.getStringExtra("is_accept"));
		TaskContent detail = open(TaskContent.class, intent);
		toast("接收成功", () -> detail.findViewById(R.id.button_receive).performClick());
		back(intent, detail);
		return detail;
	}

	/** Taps the row's submit button and picks entry index of the bottom menu. */
	private Intent submitMenu(String taskId, int index) throws InterruptedException {
		// The menu opens at most once in 400 ms (TaskFragment.fastclick), across tests too.
		Thread.sleep(450);
		// The existing comment above explains the sleep; without it a second menu within 400 ms
		// would not open and the dialog read next would be stale.
		row(taskId).findViewById(R.id.imageView_sub).performClick();
		// The bottom menu is the newest dialog, and its linear_content children are its entries in
		// order; the tests below use index 0 for the camera and 1 for the album.
		Dialog menu = ShadowDialog.getLatestDialog();
		((ViewGroup) menu.findViewById(R.id.linear_content)).getChildAt(index).performClick();
		Backend.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		return shadowOf(home).getNextStartedActivity();
	}

	private static File image(File file, String format) throws Exception {
		file.getParentFile().mkdirs();
		// A blank 60x40 RGB picture written by ImageIO gives a real, decodable file in the
		// requested format.
		ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), format, file);
		return file;
	}

	private boolean done(String user, String taskId) throws Exception {
		// The server marks a finished task with is_complete "1".
		return server.userTask(user, taskId).getString("is_complete").equals("1");
	}

	@Test
	public void loginOpensTheProfileAndNamesTheWrongPart() {
		// An unknown name and a wrong password each give their own toast, and neither starts a
		// screen, as the next assert shows.
		toast("任务用户不存在", () -> clickLogin("nobody", "123456"));
		toast("任务用户密码错误", () -> clickLogin("zhangsan", "654321"));
		assertEquals(null, shadowOf(home).getNextStartedActivity());
		assertEquals(PersonMsg.class.getName(), login("zhangsan", "123456").getComponent().getClassName());
		// The stub server records the login under user id "1", the id the profile test below reads
		// back for the same name.
		assertTrue(server.isLoggedIn("1"));
	}

	@Test
	public void profileShowsTheUserSetsThePushAliasAndSavesCheckedFields() throws Exception {
		// The alias is cleared first, so the check below proves that opening the profile set it.
		JPushInterface.setAlias(null, null, null);
		PersonMsg profile = open(PersonMsg.class, login("zhangsan", "123456"));
		assertEquals("张三", text(profile, R.id.editText1));
		assertEquals("zhangsan_wb", text(profile, R.id.editText8));
		assertEquals("1320100100", JPushInterface.getAlias());
		View save = profile.findViewById(R.id.imageView_edite);
		set(profile, R.id.editText6, "");
		toast("请完善必填信息", save::performClick);
		set(profile, R.id.editText6, "zhangsan_wx");
		set(profile, R.id.editText4, "2380000000");
		toast("电话格式不正确", save::performClick);
		set(profile, R.id.editText4, "13912345678");
		set(profile, R.id.editText1, "张小三");
		save.performClick();
		Backend.waitFor(profile::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());
		assertEquals("13912345678", server.user("1").getString("telphone"));
		assertEquals("张小三", text(profile, R.id.editText1));
	}

	@Test
	public void listStaysHiddenUntilTheProfileIsComplete() {
		Intent intent = login("lisi", "654321");
		PersonMsg profile = open(PersonMsg.class, intent);
		// This profile is incomplete, so the toast appears on opening, before any click.
		assertEquals("完善信息后才能查看任务", ShadowToast.getTextOfLatestToast());
		fillRequired(profile);
		// All six required fields are filled but none of the optional ones (editText8 is filled
		// later), so save is refused and the profile stays open.
		toast("任务用户选填信息必须填写一项", () -> profile.findViewById(R.id.imageView_edite).performClick());
		assertFalse(profile.isFinishing());
		profile.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		back(intent, profile);
		// Idling the main looper lets home handle the returned result before its visibility is
		// read; the list stays GONE because the profile was never saved.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, home.findViewById(R.id.linear_task).getVisibility());

		// Reopening the menu with an incomplete profile starts the profile again, which the wait
		// below depends on.
		home.changeFragment(34);
		Backend.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		Intent again = shadowOf(home).getNextStartedActivity();
		PersonMsg second = open(PersonMsg.class, again);
		fillRequired(second);
		set(second, R.id.editText8, "lisi_wb");
		second.findViewById(R.id.imageView_edite).performClick();
		Backend.waitFor(second::isFinishing);
		back(again, second);
		// With one optional field filled the save succeeds, and the list appears with this user's
		// two tasks.
		waitRows(2);
		assertEquals(View.VISIBLE, home.findViewById(R.id.linear_task).getVisibility());
	}

	private static void fillRequired(PersonMsg profile) {
		String[] required = {"李四", "共青团苏州市委", "干事", "13800000002", "10002", "lisi_wx"};
		int[] ids = {R.id.editText1, R.id.editText2, R.id.editText3, R.id.editText4, R.id.editText5, R.id.editText6};
		for (int i = 0; i < ids.length; i++) {
			set(profile, ids[i], required[i]);
		}
	}

	@Test
	public void profileOfAnUnknownUserOnlyToasts() {
		// Storing id "9" under task_login makes the menu open the profile directly; the server has
		// no such user, so the profile only toasts and its fields stay empty.
		home.getSharedPreferences("task_login", 0).edit().putString("id", "9").commit();
		home.changeFragment(34);
		Backend.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		PersonMsg profile = open(PersonMsg.class, shadowOf(home).getNextStartedActivity());
		assertEquals("任务用户不存在", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(profile, R.id.editText1));
	}

	@Test
	public void changedPasswordIsNeededAtTheNextLogin() throws Exception {
		PersonMsg profile = open(PersonMsg.class, login("zhangsan", "123456"));
		profile.findViewById(R.id.button_changepsd).performClick();
		// The change screen is started from the profile, so its intent is taken from the profile's
		// shadow, not home's.
		Intent intent = shadowOf(profile).getNextStartedActivity();
		ChangePsd change = open(ChangePsd.class, intent);
		View send = change.findViewById(R.id.imageView_edite);
		set(change, R.id.editText_init, "000000");
		set(change, R.id.editText_newpsd, "abc123");
		set(change, R.id.editText_ensurepsd, "abc123");
		// The wrong old password and then mismatched new passwords each toast; the third send,
		// with both fixed, finishes the screen.
		toast("原密码错误", send::performClick);
		set(change, R.id.editText_init, "123456");
		set(change, R.id.editText_ensurepsd, "abc124");
		toast("两次输入密码不相同", send::performClick);
		set(change, R.id.editText_ensurepsd, "abc123");
		send.performClick();
		Backend.waitFor(change::isFinishing);
		// Handing ChangePsd's result to the profile also finishes the profile, as the next assert
		// shows.
		shadowOf(profile).receiveResult(intent, shadowOf(change).getResultCode(), shadowOf(change).getResultIntent());
		assertTrue(profile.isFinishing());
		assertEquals("abc123", server.user("1").getString("password"));
		// After the change the old password is rejected and only the new one reaches the profile.
		toast("任务用户密码错误", () -> clickLogin("zhangsan", "123456"));
		assertEquals(PersonMsg.class.getName(), login("zhangsan", "abc123").getComponent().getClassName());
	}

	@Test
	public void helpShowsTheServersText() {
		home.findViewById(R.id.explian).performClick();
		TaskExplain help = open(TaskExplain.class, shadowOf(home).getNextStartedActivity());
		WebView view = (WebView) help.findViewById(R.id.webview);
		// The help text reaches the WebView only after the server answers, hence the wait for
		// loadDataWithBaseURL.
		Backend.waitFor(() -> shadowOf(view).getLastLoadDataWithBaseURL() != null);
		String page = shadowOf(view).getLastLoadDataWithBaseURL().data;
		assertTrue(page, page.contains("登录后先完善个人信息"));
	}

	@Test
	public void detailShowsTheTaskAndAcceptingItEnablesSubmitting() throws Exception {
		showList("zhangsan", "123456", 3);
		// An unaccepted row's submit button is not clickable; accepting makes it clickable,
		// checked at the end.
		assertFalse(row("11").findViewById(R.id.imageView_sub).isClickable());
		TaskContent detail = accept("11");
		String page = shadowOf((WebView) detail.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
		assertTrue(page, page.contains("参加一次社区志愿服务"));
		// "1,0" means accepted but not complete; the server's record is checked as well.
		waitState("11", "1,0");
		assertEquals("1", server.userTask("1", "11").getString("is_accept"));
		assertTrue(row("11").findViewById(R.id.imageView_sub).isClickable());
	}

	@Test
	public void albumPhotosAreUploadedAndTheTaskShowsDone() throws Exception {
		File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
		// Two pictures in DCIM give the album picker something to list in its first folder.
		String a = image(new File(dcim, "a.jpg"), "jpg").getPath();
		String b = image(new File(dcim, "b.png"), "png").getPath();
		showList("zhangsan", "123456", 3);
		Intent pick = submitMenu("12", 1);
		// The count extra of 6 is the album's selection limit, shown below as "2/6" after picking
		// two.
		assertEquals(6, pick.getIntExtra("count", 0));
		ImgFileListActivity album = open(ImgFileListActivity.class, pick);
		ListView folders = (ListView) album.findViewById(R.id.listView1);
		folders.performItemClick(null, 0, 0);
		GridView grid = (GridView) album.findViewById(R.id.gridView1);
		for (int i = 0; i < 2; i++) {
			// Each checkbox is clicked on a freshly built grid view, which is enough to select the
			// picture.
			grid.getAdapter().getView(i, null, grid).findViewById(R.id.checkBox1).performClick();
		}
		assertEquals("2/6", text(album, R.id.tv_count));
		album.findViewById(R.id.btn_send).performClick();
		ArrayList<String> files = shadowOf(album).getResultIntent().getStringArrayListExtra("files");
		assertTrue(files.contains(a) && files.contains(b));
		// Handing the picker's file list back to home starts the upload, and its toast is awaited.
		toast("上传任务成功", () -> back(pick, album));
		waitState("12", "1,1");
		assertEquals(2, server.uploadCount("1", "12"));
		assertTrue(done("1", "12"));
		// After completion ("1,1") the submit button is no longer clickable.
		assertFalse(row("12").findViewById(R.id.imageView_sub).isClickable());
	}

	@Test
	public void listPagesAndEachReloadFromTheFirstPageCanPageAgain() throws Exception {
		// This user has 11 tasks: the first page shows 10, load-more adds the 11th, and then the
		// footer is removed because no page is left.
		showList("wangwu", "888888", 10);
		loadMore(11);
		assertEquals(0, ((ListView) home.findViewById(R.id.task)).getFooterViewsCount());
		// For the camera entry the test writes a picture to the EXTRA_OUTPUT path itself and
		// returns RESULT_OK with no data, as a camera app would.
		Intent camera = submitMenu("12", 0);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		image(new File(photo.getPath()), "jpg");
		shadowOf(home).receiveResult(camera, Activity.RESULT_OK, null);
		Backend.waitFor(() -> server.requests().contains("POST task/done"));
		// After the upload, and likewise after accepting or pulling down, the list reloads to the
		// first 10 rows and load-more must work again each time.
		waitRows(10);
		assertEquals(1, server.uploadCount("3", "12"));
		assertTrue(done("3", "12"));
		loadMore(11);
		accept("11");
		waitRows(10);
		loadMore(11);

		Backend.pullDown(home.findViewById(R.id.task));
		waitRows(10);
		loadMore(11);
	}

	@Test
	public void listSortsUnacceptedFirstInTheServersOrder() {
		List<TaskList> list = new ArrayList<TaskList>();
		// Thirty-two tasks alternate is_accept between 0 and 1 in id order.
		for (int i = 0; i < 32; i++) {
			TaskList t = new TaskList();
			t.task_id = String.valueOf(i);
			t.is_accept = String.valueOf(i % 2);
			t.is_complete = "0";
			list.add(t);
		}
		// setList reorders the given list in place: unaccepted (even) ids first, then accepted
		// (odd) ids, each keeping the server's order; e.g. position 15 holds 30, and position 16
		// holds 2*16-31 = 1.
		new ListTaskAdapter(home).setList(list);
		for (int i = 0; i < 32; i++) {
			assertEquals(String.valueOf(i < 16 ? 2 * i : 2 * i - 31), list.get(i).task_id);
		}
	}

	@Test
	public void taskLoginKeepsOnlyForTheKeepLoginTime() {
		SharedPreferences prefs = home.getSharedPreferences("task_login", 0);
		// A login 60 seconds old is kept; one older than FusionCode.KEEP_LOGIN_TIME by 60 seconds
		// is not.
		prefs.edit().putLong("time", System.currentTimeMillis() - 60 * 1000).commit();
		assertTrue(TaskUtil.keepLogin(home));
		prefs.edit().putLong("time", System.currentTimeMillis() - FusionCode.KEEP_LOGIN_TIME - 60 * 1000).commit();
		assertFalse(TaskUtil.keepLogin(home));
	}

	/** Each failed upload closes the progress dialog and says so; none crashes. */
	@Test
	public void failedUploadsSaySoAndCloseTheDialog() throws Exception {
		File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
		File broken = new File(dcim, "broken.jpg");
		dcim.mkdirs();
		java.nio.file.Files.write(broken.toPath(), "not an image".getBytes());
		File good = image(new File(dcim, "a.jpg"), "jpg");
		// broken.jpg holds plain text, and with invalid image data disallowed BitmapFactory fails
		// to decode it.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		showList("zhangsan", "123456", 3);
		File out = new File(Environment.getExternalStorageDirectory(), "GongQing/image");
		out.getParentFile().mkdirs();
		// With a plain file at GongQing/image the camera upload fails, as the toast below asserts;
		// the file is deleted afterwards so the album case runs without it.
		assertTrue(out.createNewFile());
		Intent camera = submitMenu("12", 0);
		image(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), "jpg");
		toast("上传任务失败", () -> shadowOf(home).receiveResult(camera, Activity.RESULT_OK, null));
		assertTrue(out.delete());

		Intent pick = submitMenu("12", 1);
		// One good and one undecodable picture make the album upload fail as a whole, and the
		// progress dialog is closed afterwards.
		toast("上传任务失败", () -> shadowOf(home).receiveResult(pick, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("files", new ArrayList<String>(Arrays.asList(good.getPath(), broken.getPath())))));
		assertFalse(ProgressDialogUtil.getInstance().isShowing());

		// With the server stopped, both paths must toast the NETWORK_TIMEOUT string rather than
		// crash.
		server.stop();
		String timeout = home.getString(R.string.NETWORK_TIMEOUT);
		toast(timeout, () -> shadowOf(home).receiveResult(camera, Activity.RESULT_OK, null));
		toast(timeout, () -> shadowOf(home).receiveResult(pick, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("files", new ArrayList<String>(Arrays.asList(good.getPath())))));
		Backend.waitFor(() -> !ProgressDialogUtil.getInstance().isShowing());
		// None of the failed attempts left an upload on the server.
		assertEquals(0, server.uploadCount("1", "12"));
	}
}
