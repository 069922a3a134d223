package com.mivorio.dev245803.app282511;

import android.widget.Toast;

/**
 * Closes the progress dialog and reports the failure in a long toast instead of a dialog.
 */
final class Radio38720TrackInfoErrorRunnable implements Runnable {
    final Radio38720 radio;

    Radio38720TrackInfoErrorRunnable(Radio38720 parent) {
        radio = parent;
    }

    @Override
    public final void run() {
        radio.removeDialog(Radio38720.DialogGettingTrackInfo);
        Toast.makeText(radio, "Unable to get track info for that item.", Toast.LENGTH_LONG).show();
    }
}
