package com.mivorio.dev245803.app282511;

import android.widget.ScrollView;

/**
 * Restores the saved vertical scroll of the track-info view; x is always set to 0.
 */
final class ScrollToPositionRunnable implements Runnable {
    final Radio38719 radio;
    final ScrollView view;

    ScrollToPositionRunnable(Radio38719 parent, ScrollView scrollView) {
        radio = parent;
        view = scrollView;
    }

    @Override
    public final void run() {
        view.scrollTo(0, radio.trackInfoScrollY);
    }
}
