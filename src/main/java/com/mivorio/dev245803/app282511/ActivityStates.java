package com.mivorio.dev245803.app282511;

import android.app.Activity;

/** Which activity is in the foreground, as the resume and pause hooks report it. */
final class ActivityStates {
	private static Activity foreground;

	static synchronized void setForeground(Activity activity, boolean resumed) {
		if (resumed) {
			foreground = activity;
		}
		else if (foreground == activity) {
			foreground = null;
		}
	}

	static synchronized boolean isForeground(Activity activity) {
		return activity != null && foreground == activity;
	}
}
