/*
 * Cancelling the dialog it listens on clears showingTrackInfo, the flag that
 * Radio38722TrackInfoDisplayRunnable sets before showing the track info dialog.
 */
package com.mivorio.dev245803.app282511;

import android.content.DialogInterface;

final class Radio38722TrackInfoCancelListener implements DialogInterface.OnCancelListener {
    final Radio38722 radio;

    Radio38722TrackInfoCancelListener(Radio38722 parent) {
        radio = parent;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
