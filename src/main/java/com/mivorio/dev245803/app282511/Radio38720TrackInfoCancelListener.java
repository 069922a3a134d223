/*
 * Sets showingTrackInfo to false when the attached dialog is cancelled, for example with the back
 * key.
 */
package com.mivorio.dev245803.app282511;

import android.content.DialogInterface;

final class Radio38720TrackInfoCancelListener implements DialogInterface.OnCancelListener {
    final Radio38720 radio;

    Radio38720TrackInfoCancelListener(Radio38720 parent) {
        radio = parent;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
