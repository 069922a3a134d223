/*
 * Starts the given animation on the banner view when run, so the start can be posted to a thread's
 * queue or delayed.
 */
package com.mivorio.dev245803.app282511;

import android.view.View;
import android.view.animation.Animation;

final class HideBannerRunnable implements Runnable {
	private final View banner;
	private final Animation animation;

	HideBannerRunnable(View banner, Animation animation) {
		this.banner = banner;
		this.animation = animation;
	}

	@Override
	public void run() {
		banner.startAnimation(animation);
	}
}
