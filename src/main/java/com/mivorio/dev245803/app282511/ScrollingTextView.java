/*
 * TextView that forces its focus checks so the marquee keeps scrolling: it always claims to be
 * focused and passes only focus gains on to the base class.
 */
package com.mivorio.dev245803.app282511;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that always reports itself as focused so its marquee keeps running.
 */
public class ScrollingTextView extends TextView
{
    public ScrollingTextView(Context context)
    {
        super(context);
    }


    public ScrollingTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ScrollingTextView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean isFocused()
    {
        // Always true, so the marquee treats the view as focused even when another view holds real
        // focus.
        return true;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect)
    {
        // Only gains reach the base class. A loss is dropped, so the base never handles this view
        // losing focus.
        if (focused)
        {
            super.onFocusChanged(focused, direction, previouslyFocusedRect);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean focused)
    {
        // Losing window focus is also swallowed, for example when a dialog takes the window, so
        // only gains reach the base class.
        if (focused)
        {
            super.onWindowFocusChanged(focused);
        }
    }
}
