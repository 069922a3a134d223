/*
 * Wraps the platform ScaleGestureDetector behind TouchGestureDetector. Touch events and the
 * progress check go straight to it, and ScaleGestureListener forwards each scale to this adapter's
 * listener.
 */
package com.mivorio.dev245803.app282511;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

final class ScaleGestureAdapter extends TouchGestureDetector {
    private ScaleGestureDetector detector;

    public ScaleGestureAdapter(Context context) {
        detector = new ScaleGestureDetector(context, new ScaleGestureListener(this));
    }

    @Override
    public final boolean isInProgress() {
        return detector.isInProgress();
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event);
    }
}
