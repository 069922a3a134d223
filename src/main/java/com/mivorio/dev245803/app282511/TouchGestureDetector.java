/*
 * Base for gesture wrappers: subclasses take touch events, report progress and notify the
 * listener.
 */
package com.mivorio.dev245803.app282511;

import android.view.MotionEvent;

public abstract class TouchGestureDetector {
    OnScaleListener listener;

    public abstract boolean isInProgress();

    public abstract boolean onTouchEvent(MotionEvent paramMotionEvent);
}
