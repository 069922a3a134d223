/*
 * Reports a failed track-info lookup by removing dialog 3 and showing a long toast, leaving the
 * track fields and showingTrackInfo unchanged.
 */
package com.mivorio.dev245803.app282511;

import android.widget.Toast;

final class Radio38719TrackInfoErrorRunnable implements Runnable {
    final Radio38719 radio;

    Radio38719TrackInfoErrorRunnable(Radio38719 parent) {
        radio = parent;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, "Unable to get track info for that item.", Toast.LENGTH_LONG).show();
    }
}
