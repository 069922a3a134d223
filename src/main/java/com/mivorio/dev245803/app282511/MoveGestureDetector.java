/*
 * Holds the running state of a two-finger touch gesture: copies of the previous and current
 * MotionEvent, the midpoint of the fingers, their summed pressures, the time between the events
 * and the distance between the fingers. previousEvent must be set before updateState, which reads
 * pointers 0 and 1 of both events. currentSpan and previousSpan compute their distances on first
 * call and keep them until the next update. reset recycles both stored events and clears the
 * flags.
 */
package com.mivorio.dev245803.app282511;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * The state of a two-finger gesture for devices without ScaleGestureDetector: the previous and
 * current events, their focus, pressure and the spans between the fingers. MoveGestureAdapter
 * drives it.
 */
final class MoveGestureDetector {
    final Context context;
    final MoveListener listener;
    boolean inProgress;
    boolean sloppyGesture;
    MotionEvent previousEvent;
    MotionEvent currentEvent;
    float focusX;
    float focusY;
    final float edgeSlop;
    float rightSlopEdge;
    float bottomSlopEdge;
    float currentPressure;
    float previousPressure;
    long timeDelta;
    /**
     * -1 marks a value not yet worked out for the current pair of events; updateState sets it back
     * each time.
     */
    float scale = -1;
    private float previousFingerDiffX, previousFingerDiffY, currentFingerDiffX, currentFingerDiffY;
    private float currentSpan = -1, previousSpan = -1;

    MoveGestureDetector(Context context, MoveListener listener) {
        this.context = context;
        this.listener = listener;
        this.edgeSlop = ViewConfiguration.get(context).getScaledEdgeSlop();
    }

    /**
     * Raw coordinates are read only for the first pointer, so its offset between raw and view
     * coordinates is added to the second pointer's view position. E.g. getX 10, getRawX 110,
     * getX(1) 50 gives 150.
     */
    static float secondPointerRawX(MotionEvent event) {
        return event.getX(1) + (event.getRawX() - event.getX());
    }

    static float secondPointerRawY(MotionEvent event) {
        return event.getY(1) + (event.getRawY() - event.getY());
    }

    void reset() {
        if (previousEvent != null) {
            previousEvent.recycle();
            previousEvent = null;
        }
        if (currentEvent != null) {
            currentEvent.recycle();
            currentEvent = null;
        }
        sloppyGesture = false;
        inProgress = false;
    }

    void updateState(MotionEvent current) {
        // The old copy is recycled before it is replaced, so each stored MotionEvent goes back to
        // the pool.
        if (currentEvent != null) {
            currentEvent.recycle();
        }
        // A copy is kept because the system may reuse the caller's event after dispatch.
        currentEvent = MotionEvent.obtain(current);
        currentSpan = -1;
        previousSpan = -1;
        scale = -1;
        MotionEvent previous = previousEvent;
        previousFingerDiffX = previous.getX(1) - previous.getX(0);
        previousFingerDiffY = previous.getY(1) - previous.getY(0);
        currentFingerDiffX = current.getX(1) - current.getX(0);
        currentFingerDiffY = current.getY(1) - current.getY(0);
        // Focus is the midpoint of the two fingers: fingers at (100,200) and (300,400) give
        // (200,300).
        focusX = current.getX(0) + currentFingerDiffX * 0.5f;
        focusY = current.getY(0) + currentFingerDiffY * 0.5f;
        timeDelta = current.getEventTime() - previous.getEventTime();
        currentPressure = current.getPressure(0) + current.getPressure(1);
        previousPressure = previous.getPressure(0) + previous.getPressure(1);
    }

    float currentSpan() {
        if (currentSpan == -1) {
            // hypot never returns a negative value, so -1 can't be mistaken for a computed span;
            // diffs 3 and 4 give 5.
            currentSpan = (float) Math.hypot(currentFingerDiffX, currentFingerDiffY);
        }
        return currentSpan;
    }

    float previousSpan() {
        if (previousSpan == -1) {
            previousSpan = (float) Math.hypot(previousFingerDiffX, previousFingerDiffY);
        }
        return previousSpan;
    }
}
