/*
 * Adds touch zoom to an image view. Each touch event goes first to a scale detector and, while no
 * pinch is active, to a gesture detector that drives zoom through its listener. When a finger
 * lifts, the scale snaps back into the range from 1.0 to the maximum zoom. init chooses detector
 * classes by platform API level.
 */
package com.mivorio.dev245803.app282511;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class ImageViewTouch extends ImageViewTouchBase {
    protected GestureDetector gestureDetector;
    protected int touchSlop;
    protected float scale;
    protected float zoomStep;
    protected int zoomDirection;
    protected ZoomGestureListener gestureListener;
    protected PinchZoomListener touchListener;

    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    TouchGestureDetector scaleDetector;
    protected boolean dragging;

    /**
     * Picks the move-based adapter below API level 8 and the scale-based adapter from level 8 up,
     * wiring both to the same pinch listener.
     */
    @Override
    protected final void init() {
        super.init();
        this.touchSlop = ViewConfiguration.getTouchSlop();
        this.gestureListener = new ZoomGestureListener(this);
        this.touchListener = new PinchZoomListener(this);
        if (Integer.parseInt(Build.VERSION.SDK) < 8) {
            this.scaleDetector = new MoveGestureAdapter(getContext());
        } else {
            this.scaleDetector = new ScaleGestureAdapter(getContext());
        }
        this.scaleDetector.listener = this.touchListener;
        if (Integer.parseInt(Build.VERSION.SDK) < 8) {
            this.gestureDetector = new GestureDetector(getContext(), this.gestureListener);
        } else {
            // The extra constructor argument set to true tells the detector to ignore multitouch
            // events, leaving pinches to the scale detector.
            this.gestureDetector = new GestureDetector(getContext(), this.gestureListener, null, true);
        }
        this.scale = 1.0f;
        this.zoomDirection = 1;
    }

    @Override
    protected final void onZoom(final float scale) {
        super.onZoom(scale);
        // The scale is recorded only when no pinch is running.
        if (!this.scaleDetector.isInProgress()) {
            this.scale = scale;
        }
    }
    
    // Steps the zoom up until the limit is near, then resets to 1.0 on the next step.
    protected final float stepZoom(final float oldScale, final float newScale) {
    	float rtnScale = newScale;
        // With zoomStep 0.5 and oldScale 1.0, a newScale of 3.0 gives 1.5 because 2.0 <= 3.0. A
        // newScale of 1.8 instead returns 1.8 and flips the direction, so the next call gives 1.0.
        if (this.zoomDirection == 1) {
            if ((oldScale + this.zoomStep * 2) <= newScale) {
            	rtnScale = oldScale + this.zoomStep;
            } else {
                this.zoomDirection = -1;
            }
        } else {
            rtnScale = 1.0f;
            this.zoomDirection = 1;
        }
        return rtnScale;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	this.scaleDetector.onTouchEvent(event);
    	if (!this.scaleDetector.isInProgress()) {
	        this.gestureDetector.onTouchEvent(event);
    	}
        // Masking with 255 drops the pointer index bits, so secondary-finger down and up events
        // match these cases.
        switch (event.getAction() & 255) {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_POINTER_DOWN:
            this.dragging = false;
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_POINTER_UP:
            if (getScale() < 1.0f) {
                zoomTo(1.0f, 50.0f);
            }
            if (getScale() > getMaxZoom()) {
                zoomTo(getMaxZoom(), 500.0f);
            }
            break;
        }
        // Returning true consumes every touch event.
        return true;
    }
}
