/*
 * Adapts a MoveGestureDetector to the TouchGestureDetector contract by driving its state by hand
 * from each touch event. A gesture starts only when a second pointer lands. A pointer inside the
 * edge band near the screen borders marks the gesture sloppy, and focus goes to the clear pointer
 * until a later move finds both pointers clear. Once the gesture is running, moves go to
 * MoveGestureListener, which turns them into scale calls; cancel or a lifted pointer resets the
 * detector.
 */
package com.mivorio.dev245803.app282511;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

final class MoveGestureAdapter extends TouchGestureDetector {
    /**
     * Holds all gesture state read and written here: slop edges, focus, the sloppy and in-progress
     * flags, pressures and the previous event.
     */
    private MoveGestureDetector detector;

    public MoveGestureAdapter(Context context) {
        detector = new MoveGestureDetector(context, new MoveGestureListener(this));
    }

    @Override
    public final boolean isInProgress() {
        return detector.inProgress;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        int otherIndex = 0;
        // getAction keeps the pointer index in bits 8..15, so the *_2_* actions are those of index
        // 1; only indices 0 and 1 are matched.
        int action = event.getAction();
        // The idle branch decides whether to start a gesture; the else branch handles a gesture
        // that is already running.
        if (!detector.inProgress) {
            // A second pointer went down
            if (action != MotionEvent.ACTION_POINTER_DOWN && action != MotionEvent.ACTION_POINTER_2_DOWN || event.getPointerCount() < 2) {
                // A move while the gesture is still sloppy
                if (action == MotionEvent.ACTION_MOVE && detector.sloppyGesture) {
                    float edgeSlop = detector.edgeSlop;
                    float rightSlopEdge = detector.rightSlopEdge;
                    float bottomSlopEdge = detector.bottomSlopEdge;
                    float rawX = event.getRawX();
                    float rawY = event.getRawY();
                    float secondRawX = MoveGestureDetector.secondPointerRawX(event);
                    float secondRawY = MoveGestureDetector.secondPointerRawY(event);
                    boolean firstSloppy;
                    // A pointer is sloppy when its raw screen position lies within edgeSlop of any
                    // border. For example, with edgeSlop 20 and rightSlopEdge 1060, rawX 10 or
                    // 1070 is sloppy and 500 is not.
                    if (!(rawX < edgeSlop) && !(rawY < edgeSlop) && !(rawX > rightSlopEdge) && !(rawY > bottomSlopEdge)) {
                        firstSloppy = false;
                    } else {
                        firstSloppy = true;
                    }
                    boolean secondSloppy;
                    if (!(secondRawX < edgeSlop) && !(secondRawY < edgeSlop) && !(secondRawX > rightSlopEdge) && !(secondRawY > bottomSlopEdge)) {
                        secondSloppy = false;
                    } else {
                        secondSloppy = true;
                    }
                    // If both pointers are in the band, focus stays at -1. If one is, focus moves
                    // to the other pointer. If both are clear, the sloppy phase ends and the
                    // gesture starts.
                    if (firstSloppy && secondSloppy) {
                        detector.focusX = -1.0F;
                        detector.focusY = -1.0F;
                    } else if (firstSloppy) {
                        detector.focusX = event.getX(1);
                        detector.focusY = event.getY(1);
                    } else if (secondSloppy) {
                        detector.focusX = event.getX(0);
                        detector.focusY = event.getY(0);
                    } else {
                        detector.sloppyGesture = false;
                        detector.inProgress = true;
                    }
                // A pointer went up while the gesture is still sloppy
                } else if ((action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_POINTER_2_UP) && detector.sloppyGesture) {
                    // This yields the index of the lifted pointer. ACTION_POINTER_2_UP gives 1, so
                    // otherIndex stays 0 and focus stays on pointer 0.
                    if ((action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT == 0) {
                        otherIndex = 1;
                    }
                    detector.focusX = event.getX(otherIndex);
                    detector.focusY = event.getY(otherIndex);
                }
            } else {
                // Slop edges are recomputed from the current display size for each new gesture.
                // For example, width 1080 with edgeSlop 20 gives rightSlopEdge 1060.
                DisplayMetrics displayMetrics = detector.context.getResources().getDisplayMetrics();
                detector.rightSlopEdge = displayMetrics.widthPixels - detector.edgeSlop;
                detector.bottomSlopEdge = displayMetrics.heightPixels - detector.edgeSlop;
                // reset runs first, so the start event, time delta and state set after it describe
                // only this new gesture.
                detector.reset();
                // obtain takes a copy, because the framework recycles the event it passes in once
                // dispatch is done.
                detector.previousEvent = MotionEvent.obtain(event);
                detector.timeDelta = 0L;
                detector.updateState(event);
                float edgeSlop = detector.edgeSlop;
                float rightSlopEdge = detector.rightSlopEdge;
                float bottomSlopEdge = detector.bottomSlopEdge;
                float rawX = event.getRawX();
                float rawY = event.getRawY();
                float secondRawX = MoveGestureDetector.secondPointerRawX(event);
                float secondRawY = MoveGestureDetector.secondPointerRawY(event);
                boolean firstSloppy;
                if (!(rawX < edgeSlop) && !(rawY < edgeSlop) && !(rawX > rightSlopEdge) && !(rawY > bottomSlopEdge)) {
                    firstSloppy = false;
                } else {
                    firstSloppy = true;
                }
                boolean secondSloppy;
                if (!(secondRawX < edgeSlop) && !(secondRawY < edgeSlop) && !(secondRawX > rightSlopEdge) && !(secondRawY > bottomSlopEdge)) {
                    secondSloppy = false;
                } else {
                    secondSloppy = true;
                }
                // Same edge test as for sloppy moves, but here a sloppy result also sets
                // sloppyGesture, so later moves keep retesting.
                if (firstSloppy && secondSloppy) {
                    detector.focusX = -1.0F;
                    detector.focusY = -1.0F;
                    detector.sloppyGesture = true;
                } else if (firstSloppy) {
                    detector.focusX = event.getX(1);
                    detector.focusY = event.getY(1);
                    detector.sloppyGesture = true;
                } else if (secondSloppy) {
                    detector.focusX = event.getX(0);
                    detector.focusY = event.getY(0);
                    detector.sloppyGesture = true;
                } else {
                    detector.inProgress = true;
                }
            }
        } else {
            switch (action) {
                case MotionEvent.ACTION_MOVE:
                    detector.updateState(event);
                    // A move is passed on only if pressure has not fallen by a third or more; for
                    // example, 0.9 to 0.5 gives 0.56 and the move is dropped. The stored event is
                    // replaced only when the listener accepts the move.
                    if (detector.currentPressure / detector.previousPressure > 0.67F && detector.listener.onMove(detector)) {
                        // The old copy is recycled before it is replaced, which returns it to
                        // MotionEvent's pool.
                        detector.previousEvent.recycle();
                        detector.previousEvent = MotionEvent.obtain(event);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    detector.reset();
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_POINTER_2_UP:
                    detector.updateState(event);
                    if ((action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT == 0) {
                        otherIndex = 1;
                    }
                    detector.focusX = event.getX(otherIndex);
                    detector.focusY = event.getY(otherIndex);
                    // Lifting either pointer ends the gesture once focus has been moved to the
                    // remaining pointer.
                    detector.reset();
                    break;
                default:
                    break;
            }
        }
        // Every event is reported as consumed, whichever branch ran.
        return true;
    }
}
