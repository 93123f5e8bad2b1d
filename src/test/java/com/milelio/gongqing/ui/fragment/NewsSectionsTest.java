/*
 * Launches home against the StubServer and moves between sections with changeFragment, using menu
 * ids 2 work, 3 life, 7 read, 8 TV, 9 happy and 27 tran. rows() polls until the frame holds the
 * expected fragment, with a view and exactly n data rows. It then stores that fragment's list in
 * the list field, which data(), pull() and the taps use, so rows or show must run first. Tap
 * positions count header rows: the home list has three before its data, the other sections two.
 */
package com.milelio.gongqing.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.milelio.gongqing.Backend;
import com.milelio.gongqing.R;
import com.milelio.gongqing.bean.NewsItem;
import com.milelio.gongqing.ui.HomeActivity;
import com.milelio.gongqing.ui.adapter.HomeListAdapter;
import com.milelio.gongqing.ui.myview.XListView;
import com.milelio.gongqing.util.ProgressDialogUtil;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;

/** Home, work, life, read, TV, happy and tran sections as the left menu opens them. */
@RunWith(RobolectricTestRunner.class)
public class NewsSectionsTest {

	/**
	 * The toast every list section shows when its list request returns no items.
	 */
	private static final String EMPTY = "未获取到新闻列表";
	private StubServer server;
	private HomeActivity home;
	private XListView list;

	@Before
	public void setUp() throws Exception {
		server = Backend.start();
		home = Backend.launch().get();
	}

	private Fragment current() {
		return home.getSupportFragmentManager().findFragmentById(R.id.layout_frame);
	}

	/** Waits until the section shows n rows of data and returns them. */
	private List<NewsItem> rows(Class<?> section, int n) {
		Backend.waitFor(() -> {
			if (!section.isInstance(current()) || current().getView() == null) {
				return false;
			}
			View v = current().getView();
			// Sections keep their list under either news or xlist; news is preferred when present.
			list = v.findViewById(v.findViewById(R.id.news) != null ? R.id.news : R.id.xlist);
			return data().size() == n;
		});
		return data();
	}

	private List<NewsItem> data() {
		// The wrapped HomeListAdapter holds only data rows, so sizes here exclude the headers and
		// footer that the XListView adds.
		return ((HomeListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getData();
	}

	private List<NewsItem> show(int menuId, Class<?> section, int n) {
		home.changeFragment(menuId);
		return rows(section, n);
	}

	/** A pull down on the list or a tap on its footer; the sections answer after a short delay. */
	private void pull(boolean more) {
		if (more) {
			// The last adapter view is the footer, and clicking it requests the next page.
			list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		} else {
			Backend.pullDown(list);
		}
		// Advances the main looper by 600 ms of clock time so the delayed reply is delivered.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
	}

	private <T extends Activity> T tap(AdapterView<?> view, int position, Class<T> screen) {
		view.performItemClick(null, position, 0);
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private void waitTitle(Activity screen, String title) {
		Backend.waitFor(() -> title.equals(((TextView) screen.findViewById(R.id.title)).getText().toString()));
	}

	private String page(Activity screen) {
		Backend.waitFor(() -> shadowOf((WebView) screen.findViewById(R.id.webview)).getLastLoadDataWithBaseURL() != null);
		return shadowOf((WebView) screen.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
	}

	private int sent(String path) {
		// Counts POST requests for one path, so repeated loads of the same list show up.
		return Collections.frequency(server.requests(), "POST " + path);
	}

	private void switchTab(int index) {
		((ViewGroup) current().getView().findViewById(R.id.linearLayout_gallery)).getChildAt(index).performClick();
	}

	@Test
	public void homeShowsGalleryPagesTheNewsAndOpensArticles() {
		List<NewsItem> news = rows(HomeFragment.class, 10);
		// Position 2 of the home list is the gallery header, holding three pictures.
		Gallery gallery = (Gallery) list.getAdapter().getView(2, null, list);
		assertEquals(3, gallery.getAdapter().getCount());
		pull(true);
		// Loading more appends three rows, the last with id 113, and the footer is removed once
		// nothing is left.
		news = rows(HomeFragment.class, 13);
		assertEquals(113, news.get(12).id);
		assertEquals(0, list.getFooterViewsCount());

		// Three header rows precede the data, so position 15 is item 12; its article shows that
		// item's title and summary after one content request.
		NewsInfoActivity article = tap(list, 3 + 12, NewsInfoActivity.class);
		waitTitle(article, news.get(12).title);
		assertTrue(page(article).contains(news.get(12).summary));
		assertEquals(1, sent("news/getindexcontent"));

		pull(false);
		rows(HomeFragment.class, 10);
		// Three list requests in all: the first page, the next page and the pull-down refresh,
		// which resets the list to ten rows.
		assertEquals(3, sent("news/getindexlist"));
		// Gallery item 0 opens the article whose id travels as the id extra.
		assertEquals(101, tap(gallery, 0, NewsInfoActivity.class).getIntent().getIntExtra("id", 0));
	}

	@Test
	public void workTabsSwitchListsLoadMoreAndOpenArticles() {
		show(2, WorkFragment.class, 10);
		pull(true);
		assertEquals(213, rows(WorkFragment.class, 13).get(12).id);
		assertEquals(0, list.getFooterViewsCount());
		// Tab 1 loads a separate two-row list; position 3 is its second item, fetched through
		// info/getcontent.
		switchTab(1);
		List<NewsItem> info = rows(WorkFragment.class, 2);
		NewsInfoActivity article = tap(list, 2 + 1, NewsInfoActivity.class);
		waitTitle(article, info.get(1).title);
		assertEquals(1, sent("info/getcontent"));
	}

	@Test
	public void lifeWithoutTabsRefreshesAndOpensFromItsOwnApi() {
		show(3, LifeFragment.class, 3);
		pull(false);
		// A pull-down sends a second image/getlist, keeps three rows and never sends a request
		// with a null path.
		Backend.waitFor(() -> sent("image/getlist") == 2 && data().size() == 3);
		assertFalse(server.requests().contains("POST null"));
		NewsInfoActivity article = tap(list, 2, NewsInfoActivity.class);
		waitTitle(article, data().get(0).title);
		assertEquals(1, sent("image/getcontent"));
	}

	@Test
	public void readOpensABookAndTheEbookStorePage() {
		show(7, ReadFragment.class, 3);
		// Tab 0 opens a book page with its text. Tab 1's first row, id 721, opens a store page by
		// an address carrying that id, and both fetch book/getcontent.
		assertTrue(page(tap(list, 2, BookInfoActivity.class)).contains("孙少安"));
		switchTab(1);
		assertEquals(721, rows(ReadFragment.class, 2).get(0).id);
		BookInfoActivity store = tap(list, 2, BookInfoActivity.class);
		WebView web = store.findViewById(R.id.webview);
		Backend.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
		assertEquals("http://m.epubook.com/m/gqt/book.php?id=721", shadowOf(web).getLastLoadedUrl());
		assertEquals(2, sent("book/getcontent"));
		// With the server gone, the next tap must end in the timeout toast and also dismiss the
		// shared progress dialog.
		server.stop();
		tap(list, 2, BookInfoActivity.class);
		Backend.waitFor(() -> home.getString(R.string.NETWORK_TIMEOUT).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ProgressDialogUtil.getInstance().isShowing());
	}

	@Test
	public void tvOpensTheProgrammeDetail() {
		List<NewsItem> shows = show(8, TvFragment.class, 3);
		TvInfoActivity detail = tap(list, 2, TvInfoActivity.class);
		waitTitle(detail, shows.get(0).title);
		// The detail shows the row's summary in its own view and loads a page for the programme.
		assertEquals(shows.get(0).summary, ((TextView) detail.findViewById(R.id.summary)).getText().toString());
		assertTrue(page(detail).contains("视频简介"));
		assertEquals(1, sent("video/getcontent"));
	}

	@Test
	public void happyOpensTheDetail() {
		List<NewsItem> jokes = show(9, HappyFragment.class, 3);
		HappyInfoActivity detail = tap(list, 2 + 1, HappyInfoActivity.class);
		waitTitle(detail, jokes.get(1).title);
		assertTrue(page(detail).contains(jokes.get(1).summary));
	}

	@Test
	public void tranShowsMenu27ContentThroughItsRequest() {
		home.changeFragment(27);
		// Tran renders items as children of content_linear rather than as list rows, so the wait
		// counts those children.
		Backend.waitFor(() -> current() instanceof TranFragment && current().getView() != null
				&& ((ViewGroup) current().getView().findViewById(R.id.content_linear)).getChildCount() == 3);
		View first = ((ViewGroup) current().getView().findViewById(R.id.content_linear)).getChildAt(0);
		assertEquals("传送：青年榜样事迹", ((TextView) first.findViewById(R.id.name)).getText().toString());
		assertEquals(1, sent("tran/getlist"));
	}

	@Test
	public void everyListToastsAnEmptyPage() throws Exception {
		rows(HomeFragment.class, 10);
		for (String api : new String[] {"news/getindexlist", "news/getlist", "image/getlist", "book/getlist",
				"video/getlist", "happy/getlist", "tran/getlist"}) {
			server.clearList(api);
		}
		// A new HomeActivity is built directly, so its start page loads from the cleared list and
		// toasts the empty message.
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		Backend.waitFor(() -> EMPTY.equals(ShadowToast.getTextOfLatestToast()));
		for (int menuId : new int[] {2, 3, 7, 8, 9, 27}) {
			// Comparing toast counts makes each section prove its own toast, since the latest text
			// already equals the empty message.
			int shown = ShadowToast.shownToastCount();
			home.changeFragment(menuId);
			Backend.waitFor(() -> ShadowToast.shownToastCount() > shown);
			assertEquals(EMPTY, ShadowToast.getTextOfLatestToast());
		}
	}

	/** An empty first tab shows none of the tab before; the next tab with rows shows its list again. */
	@Test
	public void emptyTabThenATabWithRows() throws Exception {
		for (String api : new String[] {"info/getlist", "book/getlist", "video/getlist", "happy/getlist"}) {
			server.clearList(api);
		}
		show(2, WorkFragment.class, 10);
		switchTab(1);
		rows(WorkFragment.class, 0);
		for (Class<?> section : new Class<?>[] {ReadFragment.class, TvFragment.class, HappyFragment.class}) {
			home.changeFragment(section == ReadFragment.class ? 7 : section == TvFragment.class ? 8 : 9);
			// Read, TV and happy open on an empty first tab that shows no_data; switching to tab 1
			// must bring the list back and hide no_data.
			Backend.waitFor(() -> section.isInstance(current()) && current().getView() != null
					&& current().getView().findViewById(R.id.no_data).getVisibility() == View.VISIBLE);
			switchTab(1);
			rows(section, 2);
			assertEquals(View.VISIBLE, list.getVisibility());
			assertEquals(View.GONE, current().getView().findViewById(R.id.no_data).getVisibility());
		}
	}

	/** A section left before its request times out takes the reply without a crash. */
	@Test
	public void leavingASectionBeforeItsTimeout() {
		rows(HomeFragment.class, 10);
		// A start-up alert dialog is awaited before the server is stopped.
		Backend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		server.stop();
		for (int menuId : new int[] {2, 5, 7, 8, 9, 10}) {
			home.changeFragment(menuId);
			home.getSupportFragmentManager().executePendingTransactions();
			// Each section shows the progress dialog for its request. Leaving for menu 33 before
			// the timeout must still let that dialog close without a crash.
			assertTrue(ProgressDialogUtil.getInstance().isShowing());
			home.changeFragment(33);
			home.getSupportFragmentManager().executePendingTransactions();
			Backend.waitFor(() -> !ProgressDialogUtil.getInstance().isShowing());
		}
	}

	@Test
	public void unreachableBackendToastsNetworkTimeout() {
		rows(HomeFragment.class, 10);
		Backend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		server.stop();
		int shown = ShadowToast.shownToastCount();
		home.changeFragment(2);
		// Counting toasts tells the timeout toast apart from any earlier one.
		Backend.waitFor(() -> ShadowToast.shownToastCount() > shown);
		assertEquals(home.getString(R.string.NETWORK_TIMEOUT), ShadowToast.getTextOfLatestToast());
	}
}
