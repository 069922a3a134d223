/*
 * An InterstitialAd that never shows: shouldShow and canShow return false, and reset changes
 * nothing.
 */
package com.mivorio.dev245803.app282511;

import android.app.Activity;

public final class NoOpInterstitial extends InterstitialAd {
    @Override
    protected final boolean shouldShow() {
        return false;
    }

    @Override
    protected final boolean canShow(Activity activity) {
        return false;
    }

    @Override
    protected final void reset() {
    }
}
