/*
 * Base for a banner that subclasses describe through canShow, the stub and layout ids, and
 * bindView. show inflates the banner into the activity's ViewStub with a minimum height of 50 dp
 * and hides it unless binding succeeds. showAnimated adds a new banner view to a container. When
 * the activity is in the foreground, it also schedules a HideBannerRunnable holding a 500 ms slide
 * animation to run 20 seconds later.
 */
package com.mivorio.dev245803.app282511;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public abstract class SlideInBanner {
	protected abstract boolean canShow();
	protected abstract int getStubId();
	protected abstract int getLayoutId();
	protected abstract boolean bindView(View bannerView);
	protected void onShow(Activity showingActivity) {}
	protected void onHide(Activity showingActivity) {}
	protected void onDismiss(Activity showingActivity) {}
	boolean dismissed = false;
	AdContainer adContainer;
	public View createView(LayoutInflater inflater) {
		int layoutId = getLayoutId();
		View bannerView = null;
		if (canShow() && inflater != null) {
			// With a null parent, the layout's root layout params are not applied until a caller
			// adds the view to a container.
			bannerView = inflater.inflate(layoutId, null);
			if (bannerView != null) {
				bindView(bannerView);
			}
		}
		return bannerView;
	}
	public boolean show(Activity showingActivity) {
		boolean ret = false;
		if (canShow() && showingActivity != null) {
			ViewStub stub = (ViewStub) showingActivity.findViewById(getStubId());
			if (stub != null && showingActivity != null ) {
				if (ActivityChecks.canDisplay(showingActivity)) {
					float scale = showingActivity != null ? showingActivity.getResources().getDisplayMetrics().density : 1.0f;
					// Converts 50 dp to pixels, rounding to nearest: density 2.0 gives 100.5,
					// which becomes 100; density 1.5 gives 75.5, which becomes 75.
					final int desiredHeight = (int) ((50 * scale) + 0.5f);
					stub.setLayoutResource(getLayoutId());
					// With -1 (View.NO_ID), the inflated view keeps the id from its own layout.
					stub.setInflatedId(-1);
					View bannerView = stub.inflate();
					if (bannerView != null) {
						if (desiredHeight > 0) {
							bannerView.setMinimumHeight(desiredHeight);
						}
						ret = bindView(bannerView);
					}
				}
				// Hides the banner when the activity cannot display it or bindView returns false;
				// after inflation, ViewStub forwards visibility to the inflated view.
				if (!ret) {
					stub.setVisibility(View.GONE);
				}
			}
		}
		return ret;
	}
	public boolean showAnimated(Activity showingActivity, ViewGroup container, SlideDirection mode) {
		if (showingActivity != null && container != null) {
			View bannerView = createView(showingActivity.getLayoutInflater());
			if (bannerView != null) {
				container.addView(bannerView);
				// Slides the banner out of view after 20 seconds
				switch (mode) {
				case DOWN: {
						if (ActivityStates.isForeground(showingActivity)) {
							Handler h = new Handler();
							// Y goes from 0 to +1 times the banner's own height, so it slides down
							// out of view; the UP case uses -1 to slide up.
							TranslateAnimation slideInAnimation = new TranslateAnimation(
							Animation.RELATIVE_TO_SELF, 0.0f,
							Animation.RELATIVE_TO_SELF, 0.0f,
							Animation.RELATIVE_TO_SELF, 0.0f,
							Animation.RELATIVE_TO_SELF, +1.0f);
							slideInAnimation.setDuration(500);
							slideInAnimation.setInterpolator(new AccelerateInterpolator(1.0f));
							slideInAnimation.setAnimationListener(new AnimationEndListener(bannerView));
							h.postDelayed(new HideBannerRunnable(bannerView, slideInAnimation), 20000);
							return true;
						}
					} break;
				case UP: {
						if (ActivityStates.isForeground(showingActivity)) {
							Handler h = new Handler();
							TranslateAnimation slideInAnimation = new TranslateAnimation(
							Animation.RELATIVE_TO_SELF, 0.0f,
							Animation.RELATIVE_TO_SELF, 0.0f,
							Animation.RELATIVE_TO_SELF, 0.0f,
							Animation.RELATIVE_TO_SELF, -1.0f);
							slideInAnimation.setDuration(500);
							slideInAnimation.setInterpolator(new AccelerateInterpolator(1.0f));
							slideInAnimation.setAnimationListener(new AnimationEndListener(bannerView));
							h.postDelayed(new HideBannerRunnable(bannerView, slideInAnimation), 20000);
						}
					} break;
				}
				// Reached after the UP case and after a background DOWN case; true means the view
				// was added, even if no hide was scheduled.
				return true;
			}
		}
		return false;
	}
}
