package com.mivorio.dev245803.app282511;

import android.content.DialogInterface;

/**
 * Cancelling stops a pending track-info task; with no task set, nothing happens and the progress
 * dialog stays open.
 */
final class Radio38720ProgressCancelListener implements DialogInterface.OnCancelListener {
    final Radio38720 radio;

    Radio38720ProgressCancelListener(Radio38720 parent) {
        radio = parent;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (radio.trackInfoTask != null) {
            radio.trackInfoTask.cancel(true);
            radio.resetTrackInfo();
            radio.hideRefreshProgress();
            radio.removeDialog(Radio38720.DialogGettingTrackInfo);
        }
    }
}
