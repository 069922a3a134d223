package com.mivorio.dev245803.app282511;

import android.widget.Toast;

/**
 * Closes the progress dialog and reports the failure in a long toast instead of a dialog.
 */
final class Radio38722TrackInfoErrorRunnable implements Runnable {
    final Radio38722 radio;

    Radio38722TrackInfoErrorRunnable(Radio38722 parent) {
        radio = parent;
    }

    @Override
    public final void run() {
        radio.removeDialog(Radio38722.DIALOG_GETTING_TRACK_INFO);
        Toast.makeText(radio, "Unable to get track info for that item.", Toast.LENGTH_LONG).show();
    }
}
