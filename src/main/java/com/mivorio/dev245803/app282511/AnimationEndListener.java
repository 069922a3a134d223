package com.mivorio.dev245803.app282511;

import android.view.View;
import android.view.animation.Animation;

/** Removes the banner from the layout once it has slid away. */
final class AnimationEndListener implements Animation.AnimationListener {
	private final View banner;

	AnimationEndListener(View banner) {
		this.banner = banner;
	}

	public void onAnimationStart(Animation animation) {
	}

	public void onAnimationRepeat(Animation animation) {
	}

	public void onAnimationEnd(Animation animation) {
		banner.setVisibility(View.GONE);
	}
}
