package com.mivorio.dev245803.app282511;

import android.view.View;

/**
 * Flips currentTimeView between visible and invisible on each run, with timeHidden holding the
 * next visibility. A null view leaves the flag unchanged.
 */
final class Radio38720BlinkTask implements Runnable {
    final Radio38720 radio;

    Radio38720BlinkTask(Radio38720 parent) {
        radio = parent;
    }

    @Override
    public final void run() {
        if (radio.currentTimeView != null) {
            if (radio.timeHidden) {
                radio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                radio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            radio.timeHidden = !radio.timeHidden;
        }
    }
}
