/*
 * Adds to the platform WebView a check of whether horizontal scrolling can still go in a given
 * direction, worked out from the scroll offset, range and visible extent.
 */
package com.mivorio.dev245803.app282511;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class ExtendedWebView extends WebView {
    public ExtendedWebView(Context context) {
        super(context);
    }
    
    public ExtendedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public final boolean canScrollInDirection(int deltaX) {
        int currentX = computeHorizontalScrollOffset();
        int maxScrollX = computeHorizontalScrollRange() - computeHorizontalScrollExtent();
        if (maxScrollX == 0) {
            return false;
        } else if (deltaX < 0) {
            return currentX > 0;
        } else {
            // The right edge counts as reached one pixel early: with a maximum of 100, an offset
            // of 99 already gives false.
            return currentX < (maxScrollX - 1);
        }
    }
}
