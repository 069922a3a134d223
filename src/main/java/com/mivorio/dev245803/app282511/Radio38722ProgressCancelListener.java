package com.mivorio.dev245803.app282511;

import android.content.DialogInterface;

/**
 * Cancelling stops a pending track-info task; with no task set, nothing happens and the progress
 * dialog stays open.
 */
final class Radio38722ProgressCancelListener implements DialogInterface.OnCancelListener {
    final Radio38722 radio;

    Radio38722ProgressCancelListener(Radio38722 parent) {
        radio = parent;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (radio.infoTask != null) {
            radio.infoTask.cancel(true);
            radio.resetTrackInfo();
            radio.hideRefreshProgress();
            radio.removeDialog(Radio38722.DIALOG_GETTING_TRACK_INFO);
        }
    }
}
