/*
 * Scrolls the given ScrollView to the vertical offset in radio.scrollY, with the horizontal offset
 * kept at zero.
 */
package com.mivorio.dev245803.app282511;

import android.widget.ScrollView;

final class Radio38722TrackInfoScrollRunnable implements Runnable {
    final Radio38722 radio;
    final ScrollView view;

    Radio38722TrackInfoScrollRunnable(Radio38722 parent, ScrollView scrollView) {
        radio = parent;
        view = scrollView;
    }

    @Override
    public final void run() {
        // scrollY is read when the task runs, not when it is built, so a later change is still
        // applied.
        view.scrollTo(0, radio.scrollY);
    }
}
