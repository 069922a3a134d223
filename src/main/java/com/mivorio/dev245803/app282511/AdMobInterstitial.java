package com.mivorio.dev245803.app282511;

import android.app.Activity;

/**
 * Stand-in for the outside ad network's interstitial: this build loads no ads, so it never
 * qualifies to show.
 */
final class AdMobInterstitial extends InterstitialAd {
    final String adUnitId;

    AdMobInterstitial(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    @Override
    protected boolean shouldShow() {
        return false;
    }

    @Override
    protected boolean canShow(Activity activity) {
        return false;
    }

    @Override
    protected void reset() {
    }
}
