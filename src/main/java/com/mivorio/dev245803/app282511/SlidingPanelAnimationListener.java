/*
 * Set as an animation listener on a SlidingPanel. It makes the panel visible at the moment the
 * animation starts, so a panel that was hidden shows from the first frame. Repeat and end do
 * nothing.
 */
package com.mivorio.dev245803.app282511;

import android.view.View;
import android.view.animation.Animation;

/** The panel shows as its fade begins. */
final class SlidingPanelAnimationListener implements Animation.AnimationListener {
    final SlidingPanel panel;

    SlidingPanelAnimationListener(SlidingPanel panel) {
        this.panel = panel;
    }

    public void onAnimationStart(Animation animation) {
        panel.setVisibility(View.VISIBLE);
    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationEnd(Animation animation) {
    }
}
