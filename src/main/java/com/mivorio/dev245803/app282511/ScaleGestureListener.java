/*
 * Relays each platform onScale callback to the owning adapter's OnScaleListener as the scale
 * factor plus focus x and y. It returns the listener's answer, and true tells the detector that
 * this change was consumed.
 */
package com.mivorio.dev245803.app282511;

import android.view.ScaleGestureDetector;

final class ScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    final ScaleGestureAdapter owner;

    ScaleGestureListener(ScaleGestureAdapter adapter) {
        owner = adapter;
    }

    @Override
    public final boolean onScale(ScaleGestureDetector detector) {
        OnScaleListener listener = owner.listener;
        return listener.onScale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
    }
}
