package com.mivorio.dev245803.app282511;

import android.view.View;

/**
 * Flips currentTimeView between visible and invisible on each run, with optionsFlag holding the
 * next visibility. A null view leaves the flag unchanged.
 */
final class BlinkRunnable implements Runnable {
    final Radio38720 radio;

    BlinkRunnable(Radio38720 parent) {
        radio = parent;
    }

    @Override
    public final void run() {
        if (radio.currentTimeView != null) {
            if (radio.optionsFlag) {
                radio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                radio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            radio.optionsFlag = !radio.optionsFlag;
        }
    }
}
