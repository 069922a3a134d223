/*
 * Restores a saved vertical scroll position by scrolling the given view to x 0 and y
 * trackInfoScrollY.
 */
package com.mivorio.dev245803.app282511;

import android.widget.ScrollView;

final class Radio38719TrackInfoScrollRunnable implements Runnable {
    final Radio38719 radio;
    final ScrollView view;

    Radio38719TrackInfoScrollRunnable(Radio38719 parent, ScrollView scrollView) {
        radio = parent;
        view = scrollView;
    }

    @Override
    public final void run() {
        // trackInfoScrollY is read when run, not at construction, so the latest saved value is
        // used.
        view.scrollTo(0, radio.trackInfoScrollY);
    }
}
