package com.mivorio.dev245803.app282511;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * The screens' lifecycle hooks into the app's ad layer. This build's ads are disabled
 * (DisabledAdSlot, NoOpInterstitial), so the ad network itself is a plain stand-in: the hooks keep
 * the foreground state and the refresh timer and show nothing.
 */
final class ActivityHooks {
	private static final AdRefresher refresher = new AdRefresher();

	static void onCreate(Activity activity) {
		new DisabledAdSlot().show(activity);
	}

	static void attachAds(Activity activity, LinearLayout container) {
		new DisabledAdSlot().showAnimated(activity, container, SlideDirection.DOWN);
	}

	static void onStart(Activity activity) {
	}

	static void onResume(Activity activity) {
		ActivityStates.setForeground(activity, true);
		refresher.start();
	}

	static void pauseTimers() {
		refresher.stop();
	}

	static void onPause(Activity activity) {
		ActivityStates.setForeground(activity, false);
	}

	static void onRestart() {
	}

	static void onStop() {
	}

	static void onDestroy(Activity activity) {
	}

	static void onBack(Activity activity) {
	}
}
