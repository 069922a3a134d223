/*
 * On cancel, stops the pending track-info task with interruption, resets track-info state, hides
 * the refresh indicator and removes dialog 3.
 */
package com.mivorio.dev245803.app282511;

import android.content.DialogInterface;

final class Radio38719ProgressCancelListener implements DialogInterface.OnCancelListener {
    final Radio38719 radio;

    Radio38719ProgressCancelListener(Radio38719 parent) {
        radio = parent;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no task set, cancelling does nothing further.
        if (radio.trackInfoTask != null) {
            radio.trackInfoTask.cancel(true);
            radio.resetTrackInfo();
            radio.hideRefreshProgress();
            radio.removeDialog(3);
        }
    }
}
