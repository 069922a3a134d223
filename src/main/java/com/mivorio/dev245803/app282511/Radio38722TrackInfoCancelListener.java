package com.mivorio.dev245803.app282511;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when the dialog is cancelled rather than closed with a button.
 */
final class TrackInfoCancelListener implements DialogInterface.OnCancelListener {
    final Radio38722 radio;

    TrackInfoCancelListener(Radio38722 parent) {
        radio = parent;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
