package com.mivorio.dev245803.app282511;

import android.widget.Toast;

/**
 * Closes dialog 3 and reports the failure in a long toast instead of a dialog.
 */
final class NoItemRunnable implements Runnable {
    final Radio38722 radio;

    NoItemRunnable(Radio38722 parent) {
        radio = parent;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, "Unable to get track info for that item.", Toast.LENGTH_LONG).show();
    }
}
