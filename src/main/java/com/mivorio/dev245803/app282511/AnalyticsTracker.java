package com.mivorio.dev245803.app282511;

import android.app.Activity;

/**
 * Stand-in for the outside analytics service: this build collects nothing (the About dialog hides
 * the analytics notice), so a session start does nothing.
 */
final class AnalyticsTracker {
	static void startTracking(Activity activity) {
	}
}
