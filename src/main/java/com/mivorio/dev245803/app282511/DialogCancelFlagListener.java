package com.mivorio.dev245803.app282511;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when the dialog is cancelled rather than closed with a button.
 */
final class DialogCancelFlagListener implements DialogInterface.OnCancelListener {
    final Radio38719 radio;

    DialogCancelFlagListener(Radio38719 parent) {
        radio = parent;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
