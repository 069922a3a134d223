package com.mivorio.dev245803.app282511;

/** A pinch zooms about its focus, between 0.9 and the view's maximum. */
final class PinchZoomListener implements OnScaleListener {
    final ImageViewTouch owner;

    PinchZoomListener(ImageViewTouch owner) {
        this.owner = owner;
    }

    public boolean onScale(float f, float x, float y) {
        float target = Math.min(owner.getMaxZoom(), Math.max(owner.scale * f, 0.9f));
        owner.zoomTo(target, x, y);
        owner.scale = target;
        owner.zoomDirection = 1;
        owner.dragging = true;
        return true;
    }
}
