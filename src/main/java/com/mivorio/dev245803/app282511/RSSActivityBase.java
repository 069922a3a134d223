/*
 * Base for feed screens. In onCreate it takes the channel id from the digits of the screen's class
 * name and queries that channel's stored items, newest first. It hands them to an RssAdapter
 * through the subclass and starts RssService to fetch the feed when no items are stored. A
 * receiver, registered in onCreate and unregistered in onDestroy, follows the service: it shows
 * refresh progress on FEED_STARTING and re-queries into the adapter on the other action.
 * Subclasses supply the feed URL, list, row layout, display options and detail screen, and each
 * lifecycle call is also passed to ActivityHooks.
 */
package com.mivorio.dev245803.app282511;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

/**
 * A feed screen: lists its channel's items from ItemsProvider, fetches the feed through RssService
 * when the channel is empty or the user asks, and opens an item in the detail screen. The channel
 * id is the number in the screen's class name. The subclass sets its content view before onCreate.
 */
public abstract class RSSActivityBase extends SherlockActivity {
	static final String FEED_STARTING = "com.mivorio.dev245803.app282511.intent.action.FEED_STARTING";
	static final String FEED_PROCESSED = "com.mivorio.dev245803.app282511.intent.action.FEED_PROCESSED";
	protected Cursor cursor;
	private RssAdapter adapter;
	private long channelId;
	private int themeId = -1;
	private final BroadcastReceiver feedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter admits only two actions, so anything other than FEED_STARTING is
			// FEED_PROCESSED. The new cursor also replaces the field, so openItem bounds-checks
			// against the refreshed rows.
			if (FEED_STARTING.equals(intent.getAction())) {
				startRefresh();
			}
			else {
				stopRefresh();
				cursor = queryItems();
				adapter.changeCursor(cursor);
			}
		}
	};

	protected abstract RssDisplayMode getDisplayMode();
	protected abstract void setAdapter(RssAdapter adapter);
	protected abstract String getFeedUrl();
	protected abstract boolean isShowThumbnail();
	protected abstract boolean isShowMedia();
	/** The row layout. */
	protected abstract int getLayoutId();
	protected abstract ListView getListView();
	protected abstract void startRefresh();
	protected abstract void stopRefresh();
	protected abstract Class getDetailClass();

	static long channelIdOf(Class screen) {
		// Every non-digit is removed, so Rss12Feed gives 12 and digits from separate runs join up,
		// as in A1B2 giving 12. A name with no digits throws NumberFormatException.
		return Long.parseLong(screen.getSimpleName().replaceAll("\\D", ""));
	}

	static Cursor queryItems(Context context, long channelId) {
		// One channel's rows, newest publication date first. The detail screen runs this same
		// query, so a position from this order points to the same item there.
		return context.getContentResolver().query(ItemsProvider.CONTENT_URI, null, "channel_id=?", new String[] { String.valueOf(channelId) }, "pubdate DESC");
	}

	private Cursor queryItems() {
		return queryItems(this, channelId);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		themeId = ActionBarHelper.getThemeId(this);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setHomeEnabled(actionBar, false);
			ActionBarHelper.applyTheme(actionBar, themeId);
		}
		channelId = channelIdOf(getClass());
		IntentFilter filter = new IntentFilter(FEED_STARTING);
		filter.addAction(FEED_PROCESSED);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		registerReceiver(feedReceiver, filter);
		cursor = queryItems();
		adapter = new RssAdapter(this, getLayoutId(), cursor, isShowThumbnail(), isShowMedia(), getDisplayMode());
		setAdapter(adapter);
		// An empty channel triggers a first fetch, so the list does not stay blank.
		if (cursor.getCount() == 0) {
			refresh(false);
		}
		ActivityHooks.onCreate(this);
		AnalyticsTracker.startTracking(this);
	}

	/** Fetches the feed again; userInitiated tells a pull or the menu from the first load. */
	void refresh(boolean userInitiated) {
		Intent intent = new Intent(this, RssService.class);
		intent.putExtra("URL", getFeedUrl());
		intent.putExtra("CHANNEL_ID", channelId);
		// Media parsing is requested when either thumbnails or media are shown. The YouTube flag
		// is set only when the class name starts with Youtube, with case mattering.
		intent.putExtra("MEDIA_SUPPORT", isShowThumbnail() || isShowMedia());
		intent.putExtra("YOU_TUBE_FEED", getClass().getSimpleName().startsWith("Youtube"));
		startService(intent);
	}

	/** Opens the item at a cursor position in the detail screen; other positions open nothing. */
	void openItem(int cursorPosition) {
		// The position is checked against the cursor as it is now, which a refresh may have
		// replaced.
		if (cursorPosition < 0 || cursorPosition >= cursor.getCount()) {
			return;
		}
		Intent intent = new Intent(this, getDetailClass());
		intent.putExtra("CHANNEL_ID", channelId);
		intent.putExtra("POSITION", cursorPosition);
		startActivity(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.default_options_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.refresh) {
			refresh(true);
			return true;
		}
		return ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Dialog id 0 is the about dialog; any other id goes to the platform default.
		return id == 0 ? AboutDialog.createAboutDialog(this) : super.onCreateDialog(id);
	}

	@Override
	protected void onStart() {
		super.onStart();
		ActivityHooks.onStart(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ActivityHooks.onResume(this);
	}

	@Override
	protected void onPause() {
		ActivityHooks.pauseTimers();
		ActivityHooks.onPause(this);
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		ActivityHooks.onStop();
	}

	@Override
	protected void onDestroy() {
		// The receiver is removed first, so no broadcast can install a new cursor after the
		// adapter's cursor is cleared.
		unregisterReceiver(feedReceiver);
		adapter.changeCursor(null);
		ActivityHooks.onDestroy(this);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		ActivityHooks.onBack(this);
		super.onBackPressed();
	}
}
