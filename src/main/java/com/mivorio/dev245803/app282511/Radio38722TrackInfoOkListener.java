/*
 * Any button click of the dialog clears showingTrackInfo; which is ignored, so every button ends
 * the track info display alike.
 */
package com.mivorio.dev245803.app282511;

import android.content.DialogInterface;

final class Radio38722TrackInfoOkListener implements DialogInterface.OnClickListener {
    final Radio38722 radio;

    Radio38722TrackInfoOkListener(Radio38722 parent) {
        radio = parent;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
