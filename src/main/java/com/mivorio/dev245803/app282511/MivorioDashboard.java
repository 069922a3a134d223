/*
 * Lists the app's screens on a themed home screen and opens the one tapped, taking the activity
 * for each row position from SCREENS. It passes each lifecycle step and Back to ActivityHooks and
 * the options menu to ActionBarHelper. The DashboardAdapter gets the current resources on each
 * resume and is released on destroy.
 */
package com.mivorio.dev245803.app282511;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

/**
 * The app's home: one row per activity_titles entry. A tap opens that screen on top of this one,
 * so Back returns here.
 */
public class MivorioDashboard extends SherlockListActivity {
	/** The screens in the order of activity_titles, activity_subtitles and the thumbnails. */
	static final Class<?>[] SCREENS = { Radio38719.class, Radio38720.class, Radio38721.class, Radio38722.class, Website158884.class, Youtube72513.class };
	private DashboardAdapter adapter;
	private int themeId = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mivorio_dashboard);
		// Read before the action bar is styled, since applyTheme takes it.
		themeId = ActionBarHelper.getThemeId(this);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setHomeEnabled(actionBar, false);
			ActionBarHelper.applyTheme(actionBar, themeId);
		}
		adapter = new DashboardAdapter(this);
		setListAdapter(adapter);
		ActivityHooks.onCreate(this);
		AnalyticsTracker.startTracking(this);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// A null entry leaves its row doing nothing; the index comes straight from the row
		// position, so the adapter's rows must line up with SCREENS.
		if (SCREENS[position] != null) {
			startActivity(new Intent(this, SCREENS[position]));
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Dialog id 0 is the About dialog; any other id goes to the default handling.
		return id == 0 ? AboutDialog.createAboutDialog(this) : super.onCreateDialog(id);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.default_options_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onStart() {
		super.onStart();
		ActivityHooks.onStart(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		adapter.refreshResources(this);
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
		// Lets the adapter free what it holds once the screen is being destroyed, before the hooks
		// and super see it.
		adapter.release();
		ActivityHooks.onDestroy(this);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		ActivityHooks.onBack(this);
		super.onBackPressed();
	}
}
