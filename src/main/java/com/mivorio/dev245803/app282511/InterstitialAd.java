package com.mivorio.dev245803.app282511;

import android.app.Activity;

/** A full-screen ad that AdPercentageManager can pick; it shows only when it qualifies. */
public abstract class InterstitialAd {
    boolean selected = false;

    protected abstract boolean shouldShow();

    protected abstract boolean canShow(Activity activity);

    protected abstract void reset();
}
