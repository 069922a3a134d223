/*
 * Clears the activity's showingTrackInfo flag when the dialog it is attached to is cancelled, for
 * example with the back key.
 */
package com.mivorio.dev245803.app282511;

import android.content.DialogInterface;

final class Radio38719TrackInfoCancelListener implements DialogInterface.OnCancelListener {
    final Radio38719 radio;

    Radio38719TrackInfoCancelListener(Radio38719 parent) {
        radio = parent;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
