/*
 * Test helpers for the Robolectric tests. start replaces the stub server, routes the JVM's HTTP
 * through it as a proxy and resets the app's static fields and singletons so each test starts
 * clean. launch runs LoadingActivity until it finishes and builds HomeActivity from the intent it
 * started. waitFor is the polling loop the tests use for asynchronous results, and pullDown fakes
 * a drag on a list.
 */
package com.milelio.gongqing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.milelio.gongqing.bean.LeftMenuItem;
import com.milelio.gongqing.db.logic.LeftMenuLogic;
import com.milelio.gongqing.db.logic.MeetMenuLogic;
import com.milelio.gongqing.db.logic.VoteLogic;
import com.milelio.gongqing.helper.SubscribeHelper;
import com.milelio.gongqing.logic.LogicFace;
import com.milelio.gongqing.logic.PictureManager;
import com.milelio.gongqing.ui.HomeActivity;
import com.milelio.gongqing.ui.LoadingActivity;
import com.milelio.gongqing.util.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stub.server.StubServer;

/** Test support: a fresh stand-in backend behind the JVM proxy, and the app's static state reset. */
public final class Backend {

	private static StubServer server;

	public static StubServer start() throws IOException {
		// Only one server lives at a time, so the previous test's server is stopped before a new
		// one starts.
		if (server != null) {
			server.stop();
		}
		server = new StubServer().start();
		// http.proxyHost and http.proxyPort make plain-HTTP URL connections go to the stub, so
		// requests to any host name in the app reach it.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		LogicFace.applicationContext = RuntimeEnvironment.getApplication();
		LogicFace.sdPath = new File("target/sd").getAbsolutePath();
		LogicFace.screenWidth = 480;
		LogicFace.screenHeight = 800;
		LeftMenuItem.leftMenus = new ArrayList<LeftMenuItem>();
		// Singletons that hold the previous test's context.
		for (Class<?> single : new Class<?>[] { ToastUtil.class, LeftMenuLogic.class, MeetMenuLogic.class, VoteLogic.class,
				SubscribeHelper.class, PictureManager.class }) {
			try {
				// SubscribeHelper keeps its singleton in a field named helper and the others use
				// instance. A missing field fails the test at once.
				Field instance = single.getDeclaredField(single == SubscribeHelper.class ? "helper" : "instance");
				instance.setAccessible(true);
				instance.set(null, null);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		}
		return server;
	}

	/** Starts the app as its users do: the launcher loads the menus and opens the home page. */
	public static ActivityController<HomeActivity> launch() {
		ActivityController<LoadingActivity> loading = Robolectric.buildActivity(LoadingActivity.class).setup();
		// Once the loader is finishing, its startActivity has happened, so getNextStartedActivity
		// can read the intent.
		waitFor(() -> loading.get().isFinishing());
		Intent next = shadowOf(loading.get()).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(HomeActivity.class, next).setup();
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	public static void waitFor(BooleanSupplier condition) {
		// The deadline is wall-clock time, so a test fails after 10000 ms even if the looper keeps
		// getting work.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling the paused main looper runs the handler messages posted to it, which is how
			// results from worker threads reach the test.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting");
			}
			try {
				// Sleeping briefly lets background threads make progress between polls.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** A pull down on a list, as a finger drags it from its top. */
	public static void pullDown(View list) {
		long t = SystemClock.uptimeMillis();
		for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}}) {
			// Down at y 10, then move and up at y 400, all at x 10: a 390-pixel downward drag with
			// every event stamped with one time.
			list.onTouchEvent(MotionEvent.obtain(t, t, e[0], 10, e[1], 0));
		}
	}
}
