/*
 * ViewPager whose child scroll check defers to an ExtendedWebView. While the web page can still
 * pan horizontally it keeps the swipe, and the pager does not turn the page.
 */
package com.mivorio.dev245803.app282511;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * ViewPager that lets an ExtendedWebView child decide whether it can scroll horizontally.
 */
public class WebViewPager extends ViewPager
{
    public WebViewPager(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);
    }

    @Override
    protected final boolean canScroll(View view, boolean checkV, int dx, int x, int y)
    {
        // dx is negated because ViewPager passes the swipe delta, which is the opposite of the
        // content's scroll direction. Other views use the default check.
        return view instanceof ExtendedWebView ? ((ExtendedWebView) view).canScrollInDirection(-dx) : super.canScroll(view, checkV, dx, x, y);
    }
}
