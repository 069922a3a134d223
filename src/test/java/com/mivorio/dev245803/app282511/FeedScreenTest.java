/*
 * Exercises the Youtube72513 feed screen end to end. openFromDashboard taps the dashboard's feed
 * row and builds the activity from the intent that tap started. runStartedFeedService then takes
 * the service intent the screen started and runs RssService on it, which fills the provider the
 * list reads. Tests lay out the list at a fixed size and check rows, thumbnails, pull-to-refresh,
 * menu refresh, taps, long presses and state saved on rotation. Every opened controller is
 * recorded in screens so that closeTheScreens can destroy it and join its image loader thread
 * after each test.
 */
package com.mivorio.dev245803.app282511;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FeedScreenTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Every screen a test opens, including recreated ones, in opening order.
	 */
	private final List<ActivityController<Youtube72513>> screens = new ArrayList<ActivityController<Youtube72513>>();

	@BeforeClass
	public static void startHost() throws Exception {
		StandIn.start();
	}

	private ActivityController<Youtube72513> openFromDashboard() {
		MivorioDashboard dashboard = DashboardTest.launch();
		// Tapping row 5 makes the dashboard start an activity, and its intent is used to build the
		// feed screen as the system would.
		dashboard.getListView().performItemClick(dashboard.getListView().getChildAt(5), 5, 5);
		return opened(Robolectric.buildActivity(Youtube72513.class, shadowOf(dashboard).getNextStartedActivity()).setup());
	}

	private ActivityController<Youtube72513> opened(ActivityController<Youtube72513> screen) {
		screens.add(screen);
		return screen;
	}

	/** Closes the screens and waits for their thumbnail loaders, which would otherwise reach the next test's provider. */
	@After
	public void closeTheScreens() throws Exception {
		// imageLoader is private in RssAdapter, so reflection reads it from the adapter that the
		// HeaderViewListAdapter wraps; the list has a header row, which is why its adapter is
		// wrapped.
		Field images = RssAdapter.class.getDeclaredField("imageLoader");
		images.setAccessible(true);
		for (ActivityController<Youtube72513> screen : screens) {
			ImageLoader loader = (ImageLoader) images.get(((HeaderViewListAdapter) screen.get().getListView().getAdapter()).getWrappedAdapter());
			// The loader is read before destroy and its thread joined after it, so no load
			// outlives the test.
			screen.pause().stop().destroy();
			loader.loaderThread.join();
		}
	}

	/** Does the host's part for the service that the screen started: runs its intent. */
	private Intent runStartedFeedService() {
		// Takes and removes the next started service intent. Each call uses up one start, so a
		// test that starts several services must call it once per start, in order.
		Intent started = shadowOf(app).getNextStartedService();
		// onHandleIntent is called directly on this thread, so the fetch is done when it returns;
		// idling then delivers the broadcasts it sent to the screen.
		Robolectric.buildService(RssService.class, started).create().get().onHandleIntent(started);
		shadowOf(Looper.getMainLooper()).idle();
		return started;
	}

	private static ListView list(Youtube72513 screen) {
		return list(screen, 1600);
	}

	private static ListView list(Youtube72513 screen, int height) {
		ListView list = screen.getListView();
		// Lays the list out 480 px wide at the given height. 1600 fits every row, while a small
		// height such as 40 leaves rows off screen, so a selection changes the first visible
		// position.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, height);
		return list;
	}

	private Youtube72513 openAndLoad() {
		Youtube72513 screen = openFromDashboard().get();
		runStartedFeedService();
		return screen;
	}

	@Test
	public void firstOpenFetchesTheFeedAndListsItsItems() throws Exception {
		Youtube72513 screen = openFromDashboard().get();
		// peek leaves the intent queued, so runStartedFeedService below still finds it.
		Intent started = shadowOf(app).peekNextStartedService();
		assertEquals(app.getString(R.string.Youtube72513_rss_feed_url), started.getStringExtra("URL"));
		assertTrue(started.getBooleanExtra("YOU_TUBE_FEED", false));
		runStartedFeedService();
		PullToRefreshListView pull = (PullToRefreshListView) screen.findViewById(R.id.pull_refresh_list);
		assertFalse(pull.isRefreshing());
		ListView list = list(screen);
		// Three rows: the header plus the two videos, so the items start at child 1.
		assertEquals(3, list.getCount());
		assertEquals("Video one", ((TextView) list.getChildAt(1).findViewById(R.id.rss_title)).getText().toString());
		assertEquals("Video two", ((TextView) list.getChildAt(2).findViewById(R.id.rss_title)).getText().toString());
		ImageView thumbnail = list.getChildAt(1).findViewById(R.id.rss_thumbnail);
		// Polls for the asynchronously set thumbnail the same way DashboardTest does.
		for (int i = 0; i < 100 && thumbnail.getDrawable() == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(48, thumbnail.getDrawable().getIntrinsicWidth());

		// A FEED_STARTING broadcast sent from outside the service turns the refresh indicator back
		// on, so the screen's receiver alone is enough.
		Intent starting = new Intent(RSSActivityBase.FEED_STARTING).addCategory(Intent.CATEGORY_DEFAULT);
		app.sendBroadcast(starting);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(pull.isRefreshing());
	}

	@Test
	public void aPullAndTheRefreshItemBothFetchTheFeedAgain() {
		Youtube72513 screen = openAndLoad();
		ListView list = list(screen);
		long now = SystemClock.uptimeMillis();
		// A drag from y 10 down to 300 over 200 ms pulls the list far enough to start a refresh,
		// which starts the feed service again with the same URL.
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 100, 300, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, 100, 300, 0));
		assertEquals(app.getString(R.string.Youtube72513_rss_feed_url), shadowOf(app).getNextStartedService().getStringExtra("URL"));
		// The refresh menu item starts another fetch; getNextStartedService returns starts in
		// order, so each assert reads its own start.
		assertTrue(shadowOf(screen).clickMenuItem(R.id.refresh));
		assertEquals(app.getString(R.string.Youtube72513_rss_feed_url), shadowOf(app).getNextStartedService().getStringExtra("URL"));
	}

	@Test
	public void aLongPressSharesTheItemsLinkAndTheHeaderNothing() {
		Youtube72513 screen = openAndLoad();
		ListView list = list(screen);
		// Position 0 is the header, and a long press on it starts nothing.
		screen.onItemLongClick(list, list.getChildAt(0), 0, 0);
		assertNull(shadowOf(screen).getNextStartedActivity());
		screen.onItemLongClick(list, list.getChildAt(2), 2, 0);
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Share using", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", send.getType());
		// The shared text is the item's link followed by ": ".
		assertEquals(StandIn.HOST + "/page/video2.html: ", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void aTapOpensTheItemInThePagerAndTheHeaderNothing() {
		Youtube72513 screen = openAndLoad();
		ListView list = list(screen);
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertNull(shadowOf(screen).getNextStartedActivity());
		// Row 2 is the second video, so the detail screen pages over both items and opens at page
		// 1.
		list.performItemClick(list.getChildAt(2), 2, 0);
		Intent detail = shadowOf(screen).getNextStartedActivity();
		RSSClassicContentActivity content = Robolectric.buildActivity(RSSClassicContentActivity.class, detail).setup().get();
		assertEquals(2, content.pager.getAdapter().getCount());
		assertEquals(1, content.pager.getCurrentItem());
		// Page 1 is instantiated straight from the pager's adapter, and its web view is the first
		// child of that page's root view; the HTML it loaded must contain the item's title.
		ExtendedWebView page = (ExtendedWebView) ((ViewGroup) ((RSSClassicContentActivity.ItemPage) ((FragmentCursorPagerAdapter) content.pager.getAdapter())
			.instantiateItem(content.pager, 1)).getView()).getChildAt(0);
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Video two"));
	}

	@Test
	public void theListPositionSurvivesRotation() {
		ActivityController<Youtube72513> controller = openFromDashboard();
		runStartedFeedService();
		// At 40 px high, selecting row 2 scrolls it to the top.
		list(controller.get(), 40).setSelection(2);
		assertEquals(2, list(controller.get(), 40).getFirstVisiblePosition());
		Bundle saved = new Bundle();
		// The list's scroll state is saved under listState. The recreated screen gets the same
		// bundle in create and in restoreInstanceState, as on a rotation, without running the feed
		// service again.
		controller.saveInstanceState(saved);
		assertTrue(saved.containsKey("listState"));
		ActivityController<Youtube72513> rotated = opened(Robolectric.buildActivity(Youtube72513.class, controller.getIntent())
			.create(saved).start().restoreInstanceState(saved).resume().visible());
		assertEquals(2, list(rotated.get(), 40).getFirstVisiblePosition());
	}
}
