/*
 * Handles single-pointer gestures for an ImageViewTouch by reading and writing its zoomStep, scale
 * and scaleDetector fields directly. Double tap animates to a new zoom level around the tap point.
 * Scroll pans only when the image is zoomed and no pinch is in progress. A fast fling moves the
 * image a further half of the drag.
 */
package com.mivorio.dev245803.app282511;

import android.view.GestureDetector;
import android.view.MotionEvent;

/** Double tap steps the zoom; a one-finger drag pans a zoomed image; a fling throws it. */
final class ZoomGestureListener extends GestureDetector.SimpleOnGestureListener {
    final ImageViewTouch owner;

    ZoomGestureListener(ImageViewTouch owner) {
        this.owner = owner;
    }

    @Override
    public boolean onDoubleTap(MotionEvent event) {
        // The step is a third of the maximum zoom on every double tap, e.g. a maximum of 3 gives a
        // step of 1.
        owner.zoomStep = owner.getMaxZoom() / 3;
        // Whatever stepZoom returns is clamped between 1 and the maximum, e.g. with a maximum of
        // 3, 4.2 becomes 3 and 0.5 becomes 1.
        float target = Math.min(owner.getMaxZoom(), Math.max(owner.stepZoom(owner.getScale(), owner.getMaxZoom()), 1.0f));
        owner.scale = target;
        owner.zoomTo(target, event.getX(), event.getY(), 200);
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent first, MotionEvent current, float distanceX, float distanceY) {
        // Returning false leaves multi-finger moves, pinches and unzoomed images to other
        // handlers.
        if (current.getPointerCount() > 1 || owner.scaleDetector.isInProgress() || owner.getScale() == 1.0f) {
            return false;
        }
        // GestureDetector gives distances as previous minus current position, so they are negated
        // here.
        owner.scrollBy(-distanceX, -distanceY);
        return true;
    }

    @Override
    public boolean onFling(MotionEvent first, MotionEvent current, float velocityX, float velocityY) {
        // Only flings faster than 800 pixels per second on either axis count. The image moves by
        // half the drag's whole displacement over 300 ms, e.g. a drag of 400 px to the right moves
        // it 200 px.
        if (Math.abs(velocityX) > 800 || Math.abs(velocityY) > 800) {
            owner.scrollBy((current.getX() - first.getX()) / 2, (current.getY() - first.getY()) / 2, 300);
            return true;
        }
        return false;
    }
}
