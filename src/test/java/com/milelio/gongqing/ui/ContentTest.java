/*
 * UI tests that open left-menu pages of a launched HomeActivity through changeFragment and check
 * them against the stub server. Menu 4 holds games, 5 periodicals, 6 social pages and 10 votes.
 * Helpers wait for the news list and its row count, build rows straight from the adapter, wait for
 * a given toast, and take the next activity the home page started.
 */
package com.milelio.gongqing.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.milelio.gongqing.Backend;
import com.milelio.gongqing.R;
import com.milelio.gongqing.bean.GameInfo;
import com.milelio.gongqing.logic.LogicFace;
import com.milelio.gongqing.logic.PictureManager;
import com.milelio.gongqing.ui.fragment.GameInfoActivity;
import com.milelio.gongqing.ui.fragment.VoteDetailActivity;
import com.milelio.gongqing.ui.myview.XListView;
import com.milelio.gongqing.util.Util;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;

/** Games, periodicals, social pages and votes, opened from the left menu as the app does. */
@RunWith(RobolectricTestRunner.class)
public class ContentTest {

	private StubServer server;
	private HomeActivity home;

	@Before
	public void setUp() throws Exception {
		server = Backend.start();
		// A directory named by nanoTime is new to this test, so it finds no downloaded file or
		// cached picture from another test.
		LogicFace.sdPath = Files.createDirectories(new File("target/sd/" + System.nanoTime()).toPath()).toAbsolutePath().toString();
		home = Backend.launch().get();
	}

	private ListAdapter open(int menuId, int rows) {
		home.changeFragment(menuId);
		Backend.waitFor(() -> home.findViewById(R.id.news) != null);
		// The list wraps its adapter to add header and footer views, so rows are counted and built
		// from the wrapped adapter.
		ListAdapter a = ((HeaderViewListAdapter) list().getAdapter()).getWrappedAdapter();
		// The first wait only finds the list; the row count must also reach rows before a test
		// reads them.
		Backend.waitFor(() -> a.getCount() == rows);
		return a;
	}

	private XListView list() {
		return home.findViewById(R.id.news);
	}

	private View row(ListAdapter a, int i) {
		// Builds a fresh row with no recycled view, as the list does for a new position.
		return a.getView(i, null, list());
	}

	private void waitToast(String text) {
		Backend.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private Intent started() {
		// peek waits without consuming anything, then get takes the intent off the queue, so the
		// next call sees the following start.
		Backend.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		return shadowOf(home).getNextStartedActivity();
	}

	@Test
	public void gameTapOpensItsContentAndDownloadOpensItsUrl() {
		ListAdapter games = open(4, 10);
		// The list position adds one for the header before adapter item 2.
		list().performItemClick(null, 1 + 2, 1 + 2);
		Intent detail = started();
		assertEquals(GameInfoActivity.class.getName(), detail.getComponent().getClassName());
		WebView web = Robolectric.buildActivity(GameInfoActivity.class, detail).setup().get().findViewById(R.id.webview);
		// The detail WebView's loaded data must contain the text of the tapped game.
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("志愿者跑酷"));
		row(games, 0).findViewById(R.id.download).performClick();
		Intent play = started();
		// The download button hands the game's URL to any viewer through ACTION_VIEW instead of
		// downloading in the app.
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("http://games.league-portal.example/play/401", play.getDataString());
	}

	/** Games have no tabs: load-more goes to the menu's own api, appends page 2 and stops there. */
	@Test
	public void loadMoreAppendsTheNextPageUntilTheLast() {
		ListAdapter games = open(4, 10);
		XListView list = list();
		// The last adapter position is the footer, whose click asks for the next page.
		int footer = list.getAdapter().getCount() - 1;
		list.getAdapter().getView(footer, null, list).performClick();
		// Advancing the main looper clock by 600 ms runs anything the click posted with a delay up
		// to then.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		// Page 1 holds 10 games and page 2 holds two more, 12 in all.
		Backend.waitFor(() -> games.getCount() == 12);
		// After the last page the footer is removed, so no further load can start.
		assertEquals(0, list.getFooterViewsCount());
		// Two POSTs to game/getlist: the first page and the page loaded on top of it.
		assertEquals(2, server.requests().stream().filter(r -> r.equals("POST game/getlist")).count());
		assertEquals("智力数独", ((TextView) row(games, 11).findViewById(R.id.game_name)).getText().toString());
	}

	/** A reused row drops the icon of its game before, and a load for that game that comes late stays out. */
	@Test
	public void reusedGameRowShowsOnlyItsOwnIcon() throws Exception {
		ListAdapter games = open(4, 10);
		// A picture store of its own, so only this row loads icons and none is cached yet.
		LogicFace.sdPath = Files.createDirectories(new File("target/sd/" + System.nanoTime()).toPath()).toAbsolutePath().toString();
		Field pictures = PictureManager.class.getDeclaredField("instance");
		pictures.setAccessible(true);
		pictures.set(null, null);
		View row = row(games, 0);
		ImageView icon = row.findViewById(R.id.picture);
		// Waits until row 0's own icon arrives, then keeps that bitmap for the last check.
		Backend.waitFor(() -> icon.getDrawable() != null);
		Bitmap first = ((BitmapDrawable) icon.getDrawable()).getBitmap();
		// Rebinding the row to item 2 must clear the icon at once instead of still showing item
		// 0's.
		games.getView(2, row, list());
		assertNull(icon.getDrawable());
		// Back to item 0 while item 2's icon may still be loading, which sets up the late arrival.
		games.getView(0, row, list());
		// The cache file is sdPath/img/ plus the MD5 of the icon URL plus .png; once it exists,
		// item 2's load has finished.
		File late = new File(LogicFace.sdPath + "/img/" + Util.getMD5Code(((GameInfo) games.getItem(2)).getIcon()) + ".png");
		Backend.waitFor(late::exists);
		// The same bitmap object as before shows the late load for item 2 did not replace item 0's
		// icon.
		assertSame(first, ((BitmapDrawable) icon.getDrawable()).getBitmap());
	}

	@Test
	public void periodicalDownloadsThenOpensAsPdf() {
		ListAdapter media = open(5, 4);
		Button download = row(media, 0).findViewById(R.id.download);
		// The button text goes 下载, then 正在下载 while downloading, then 查看 once the file is saved.
		assertEquals("下载", download.getText().toString());
		download.performClick();
		// The row is built again from the adapter, so the text comes from the item's kept state
		// and not only from the clicked view.
		assertEquals("正在下载", ((Button) row(media, 0).findViewById(R.id.download)).getText().toString());
		waitToast("青年画报第一期下载成功");
		Button look = row(media, 0).findViewById(R.id.download);
		assertEquals("查看", look.getText().toString());
		look.performClick();
		Intent open = started();
		assertEquals("application/pdf", open.getType());
		// The saved file name joins the title with 501 and the .pdf extension, under sdPath.
		assertEquals(new File(LogicFace.sdPath, "青年画报第一期501.pdf").getPath(), open.getData().getPath());
	}

	/** A doc or docx opens as a Word file; a zip, downloaded too, opens nothing. */
	@Test
	public void onlyWordAndPdfFilesOpen() {
		ListAdapter media = open(5, 4);
		for (int i : new int[] { 2, 3 }) {
			// The first tap on each item downloads it; the tap after its success toast tries to
			// open the file.
			row(media, i).findViewById(R.id.download).performClick();
			waitToast(i == 2 ? "青年画报第三期下载成功" : "青年画报合订本下载成功");
			row(media, i).findViewById(R.id.download).performClick();
		}
		Intent word = started();
		assertEquals("application/msword", word.getType());
		assertTrue(word.getData().getPath().endsWith("503.docx"));
		// Only the docx started an activity; nothing is queued after it, so the downloaded zip
		// opened nothing.
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void failedDownloadCanBeTappedAgain() {
		ListAdapter media = open(5, 4);
		// With the server stopped, the download's connection fails.
		server.stop();
		row(media, 1).findViewById(R.id.download).performClick();
		waitToast("青年画报第二期下载失败");
		// After the failure the button is back at 下载, so the user can tap again.
		assertEquals("下载", ((Button) row(media, 1).findViewById(R.id.download)).getText().toString());
	}

	@Test
	public void periodicalImageShowsOnceItArrivesAndTabsSwitchLists() {
		ListAdapter media = open(5, 4);
		// Counts the visible rows whose media image is shown; all four must show once their
		// pictures have loaded.
		Backend.waitFor(() -> {
			int shown = 0;
			for (int i = 0; i < list().getChildCount(); i++) {
				View image = list().getChildAt(i).findViewById(R.id.media_img);
				shown += image != null && image.getVisibility() == View.VISIBLE ? 1 : 0;
			}
			return shown == 4;
		});
		ViewGroup tabs = home.findViewById(R.id.linearLayout_gallery);
		// The second tab replaces the list with its own two items.
		tabs.getChildAt(1).performClick();
		Backend.waitFor(() -> media.getCount() == 2);
		assertEquals("团章学习读本", ((TextView) row(media, 0).findViewById(R.id.media_name)).getText().toString());
	}

	@Test
	public void emptyPagesAndAnUnreachableBackendToast() throws Exception {
		// Each emptied list gives its own page-specific toast; later, a stopped server gives the
		// network-timeout string.
		server.clearList("game/getlist");
		server.clearList("Periodical/getperiodicallist");
		home.changeFragment(4);
		waitToast("未获取到游戏列表");
		home.changeFragment(5);
		waitToast("未获取到媒体期刊列表");
		server.stop();
		home.changeFragment(4);
		waitToast(home.getString(R.string.NETWORK_TIMEOUT));
	}

	@Test
	public void socialTabsLoadTheirPages() {
		home.changeFragment(6);
		Backend.waitFor(() -> home.findViewById(R.id.webview) != null);
		WebView web = home.findViewById(R.id.webview);
		// The first tab loads a weibo.com URL and the second a qq.com one; going back to the first
		// reloads exactly the first URL.
		String first = shadowOf(web).getLastLoadedUrl();
		assertTrue(first.contains("weibo.com"));
		ViewGroup tabs = home.findViewById(R.id.linearLayout_gallery);
		tabs.getChildAt(1).performClick();
		// Idling runs the work the tab click posted, so the new page is loaded before the URL is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("qq.com"));
		tabs.getChildAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(first, shadowOf(web).getLastLoadedUrl());
	}

	private ViewGroup voteRows() {
		home.changeFragment(10);
		// Both the container and all three vote rows must exist before a test taps them.
		Backend.waitFor(() -> home.findViewById(R.id.vote_item) != null
				&& ((ViewGroup) home.findViewById(R.id.vote_item)).getChildCount() == 3);
		return home.findViewById(R.id.vote_item);
	}

	@Test
	public void pictureVoteSendsOneItemAndShowsTheNewCounts() {
		View first = voteRows().getChildAt(0);
		ImageView banner = home.findViewById(R.id.vote_top_img);
		Backend.waitFor(() -> banner.getDrawable() != null);
		TextView count = first.findViewById(R.id.item_vote_num_txt_left);
		// The tapped item goes from 12 to 13 on screen and on the server for vote 1, item 11,
		// while item 12 stays at 8.
		assertEquals("12", count.getText().toString());
		first.findViewById(R.id.item_vote_btn_left).performClick();
		Backend.waitFor(() -> "13".equals(count.getText().toString()));
		assertEquals("投票成功", ShadowToast.getTextOfLatestToast());
		assertEquals(13, server.voteCount(1, 11));
		assertEquals(8, server.voteCount(1, 12));
	}

	/** One vote per item, votetimes votes in all, none after the end date; refused ones send nothing. */
	@Test
	public void pictureVoteRefusals() throws Exception {
		ViewGroup rows = voteRows();
		// Taps and expected toasts run in pairs: repeating a tap on one item is refused, and the
		// fifth vote goes past the vote's total.
		String[] toasts = { "投票成功", "请勿重复投票", "投票成功", "投票成功", "超过投票总数" };
		int[][] taps = { { 0, R.id.item_vote_btn_left }, { 0, R.id.item_vote_btn_left }, { 0, R.id.item_vote_btn_right },
				{ 1, R.id.item_vote_btn_left }, { 1, R.id.item_vote_btn_right } };
		for (int i = 0; i < taps.length; i++) {
			// Resetting the toasts makes each wait match this tap's toast, even when its text
			// repeats an earlier one.
			ShadowToast.reset();
			rows.getChildAt(taps[i][0]).findViewById(taps[i][1]).performClick();
			waitToast(toasts[i]);
		}
		server.endVote(1);
		// voteRows reopens the votes so the ended date is fetched again, and the refusal toast is
		// read at once without a wait.
		voteRows().getChildAt(2).findViewById(R.id.item_vote_btn_left).performClick();
		assertEquals("投票日期已过", ShadowToast.getTextOfLatestToast());
		assertEquals(13, server.voteCount(1, 11));
		assertEquals(3, server.voteCount(1, 14));
		// Item 15 stays at 0, because the refusal after the end date sent nothing.
		assertEquals(0, server.voteCount(1, 15));
	}

	/** Pictures that arrive after the user left the votes are dropped without a crash. */
	@Test
	public void votePicturesAfterLeaving() throws Exception {
		home.changeFragment(10);
		home.getSupportFragmentManager().executePendingTransactions();
		// one task at a time, so the rows' pictures are still loading when the user leaves
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		long end = System.currentTimeMillis() + 10000;
		// Keeps its own 10-second deadline instead of using Backend.waitFor, which would idle the
		// whole looper and let the pictures arrive too soon.
		while (home.findViewById(R.id.vote_item) == null || ((ViewGroup) home.findViewById(R.id.vote_item)).getChildCount() == 0) {
			assertTrue(System.currentTimeMillis() < end);
			if (!main.isIdle()) {
				main.runOneTask();
			} else {
				Thread.sleep(5);
			}
		}
		// Menu 33 moves away from the votes while the row pictures are still pending.
		home.changeFragment(33);
		home.getSupportFragmentManager().executePendingTransactions();
		File last = new File(LogicFace.sdPath + "/img/" + Util.getMD5Code("http://api.vote-service.example/upload/vote/15.png") + ".png");
		// Waiting until item 15's picture is cached lets the late pictures reach the rows that
		// were left; the test passes if that throws nothing.
		Backend.waitFor(last::exists);
	}

	@Test
	public void textVoteSendsUpToVotetimesTickedItemsOnce() {
		// Vote 2 is a text vote: a list of items with a tick each and one send button.
		server.setActiveVote(2);
		home.changeFragment(10);
		Backend.waitFor(() -> home.findViewById(R.id.id_layout_fragment_vote_listview) != null
				&& ((ListView) home.findViewById(R.id.id_layout_fragment_vote_listview)).getAdapter() != null);
		ListView list = home.findViewById(R.id.id_layout_fragment_vote_listview);
		// 432000 s left when the server starts: day 6 until its first second has passed
		assertTrue(((TextView) home.findViewById(R.id.id_layout_fragment_vote_days_txt)).getText().toString().matches("距离投票结束还有：[56]天"));
		for (int i = 0; i < 3; i++) {
			// Ticks three items, one more than the vote allows, so the last tick is refused with a
			// toast.
			list.getAdapter().getView(i, null, list).findViewById(R.id.id_item_txt_vote_img).performClick();
		}
		assertEquals("一次只能投票2次", ShadowToast.getTextOfLatestToast());
		// a row built again still shows its item ticked
		View rebuilt = list.getAdapter().getView(0, null, list).findViewById(R.id.id_item_txt_vote_img);
		assertEquals(R.drawable.vote_imageview_yes, shadowOf(rebuilt.getBackground()).getCreatedFromResId());
		View send = home.findViewById(R.id.id_layout_fragment_vote_vote_bt);
		send.performClick();
		waitToast("投票成功");
		assertEquals(5, server.voteCount(2, 21));
		assertEquals(3, server.voteCount(2, 22));
		assertEquals(1, server.voteCount(2, 23));
		// A second send after success is refused on the device and leaves item 21 at 5.
		send.performClick();
		assertEquals("请勿多次投票", ShadowToast.getTextOfLatestToast());
		assertEquals(5, server.voteCount(2, 21));
	}

	@Test
	public void itemAndBannerOpenTheirDetails() {
		ViewGroup rows = voteRows();
		// Tapping an item's name opens VoteDetailActivity for that item, with its HTML in the
		// WebView.
		rows.getChildAt(0).findViewById(R.id.item_vote_name_txt_right).performClick();
		VoteDetailActivity item = Robolectric.buildActivity(VoteDetailActivity.class, started()).setup().get();
		Backend.waitFor(() -> "李芳".contentEquals(((TextView) item.findViewById(R.id.vote_detail_info_title)).getText()));
		WebView web = item.findViewById(R.id.webview);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("乡村教师"));
		// the vote's own description shows without the server
		server.stop();
		home.findViewById(R.id.vote_top_img).performClick();
		VoteDetailActivity about = Robolectric.buildActivity(VoteDetailActivity.class, started()).setup().get();
		TextView desc = about.findViewById(R.id.desc);
		Backend.waitFor(() -> desc.getVisibility() == View.VISIBLE);
		assertTrue(desc.getText().toString().contains("每人最多投三票"));
	}

	@Test
	public void noVoteShowsItsPlaceholder() {
		// With no active vote, the page shows a toast and makes the placeholder layout visible.
		server.setActiveVote(0);
		home.changeFragment(10);
		waitToast("暂无投票");
		assertEquals(View.VISIBLE, home.findViewById(R.id.linear_view1).getVisibility());
	}
}
