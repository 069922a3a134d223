/*
 * Bridges MoveGestureDetector moves to the owner's OnScaleListener, passing the scale and the
 * focus point.
 */
package com.mivorio.dev245803.app282511;

final class MoveGestureListener extends SimpleMoveListener {
    final MoveGestureAdapter owner;

    MoveGestureListener(MoveGestureAdapter adapter) {
        owner = adapter;
    }

    @Override
    public final boolean onMove(MoveGestureDetector detector) {
        OnScaleListener listener = owner.listener;
        // A scale of -1 is replaced by the span ratio; for example, 300 / 200 gives 1.5.
        if (detector.scale == -1.0F) {
            detector.scale = (detector.currentSpan() / detector.previousSpan());
        }

        return listener.onScale(detector.scale, detector.focusX, detector.focusY);
    }
}
