/*
 * Runs a RefreshRunnable on the main thread every REFRESH_INTERVAL_MILLIS while started; start
 * restarts the countdown and stop cancels it.
 */
package com.mivorio.dev245803.app282511;

import android.os.Handler;
import android.os.Looper;

/** Reloads the ads once a minute while a screen is in the foreground. */
final class AdRefresher {
    static final long REFRESH_INTERVAL_MILLIS = 60000;
    final AdPercentageManager manager = new AdPercentageManager();
    private Handler handler;
    private final Runnable tick = new Runnable() {
        public void run() {
            new RefreshRunnable(AdRefresher.this).run();
            // The tick reposts itself, so ticks go on until stop removes the callback.
            handler.postDelayed(this, REFRESH_INTERVAL_MILLIS);
        }
    };

    void start() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        // Removing first keeps repeated start calls from queuing a second chain of ticks, and each
        // start delays the next tick by a full minute.
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, REFRESH_INTERVAL_MILLIS);
    }

    void stop() {
        if (handler != null) {
            handler.removeCallbacks(tick);
        }
    }
}
