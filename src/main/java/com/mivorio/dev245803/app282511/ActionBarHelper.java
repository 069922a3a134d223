package com.mivorio.dev245803.app282511;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

/**
 * The screens' action bar. A theme id is the screen's index in MivorioDashboard.SCREENS, which
 * names its title and subtitle in activity_titles and activity_subtitles; -1 means none.
 */
final class ActionBarHelper {
	static int getThemeId(Activity activity) {
		for (int i = 0; i < MivorioDashboard.SCREENS.length; i++) {
			if (activity.getClass().equals(MivorioDashboard.SCREENS[i])) {
				return i;
			}
		}
		return -1;
	}

	static void setHomeEnabled(ActionBar actionBar, boolean enabled) {
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(enabled);
		}
	}

	static void applyTheme(ActionBar actionBar, int themeId) {
		if (actionBar != null) {
			Context context = actionBar.getThemedContext();
			actionBar.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.secondary_color)));
			if (themeId >= 0) {
				actionBar.setTitle(getThemeTitle(context, themeId));
				String subtitle = context.getResources().getStringArray(R.array.activity_subtitles)[themeId];
				actionBar.setSubtitle(subtitle.length() > 0 ? subtitle : null);
			}
		}
	}

	/** The screen's display name, or the app's name when the screen has no theme id. */
	static String getThemeTitle(Context context, int themeId) {
		if (themeId < 0) {
			return context.getString(R.string.app_name);
		}
		return context.getResources().getStringArray(R.array.activity_titles)[themeId];
	}

	/** Handles the items of default_options_menu: About shows dialog 0. */
	static boolean handleMenuItem(Activity activity, MenuItem item) {
		if (item.getItemId() == R.id.about) {
			activity.showDialog(0);
			return true;
		}
		return false;
	}
}
