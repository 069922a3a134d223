/*
 * Callback that receives a scale factor and a focus x and y, and returns a boolean.
 */
package com.mivorio.dev245803.app282511;

public interface OnScaleListener {
    boolean onScale(float f, float x, float y);
}
