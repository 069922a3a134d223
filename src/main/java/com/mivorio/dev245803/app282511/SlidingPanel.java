/*
 * LinearLayout that reads an animation duration from its styled attributes when inflated and loads
 * the fade animation from resources.
 */
package com.mivorio.dev245803.app282511;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

/**
 * Panel that reads a duration attribute and prepares a fade animation.
 */
public class SlidingPanel extends LinearLayout
{
    private int duration = 300;
    private boolean isOpen = false;
    private Animation fadeAnimation = null;
    Animation.AnimationListener animationListener = new SlidingPanelAnimationListener(this);

    public SlidingPanel(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);

        TypedArray array = context.obtainStyledAttributes(attributeSet, R.styleable.SlidingPanel, 0, 0);
        // Index 0 of the SlidingPanel styleable. When the attribute is absent the value is 300,
        // the same as the field default.
        duration = array.getInt(0, 300);
        // The TypedArray must be recycled after reading so the platform can reuse it.
        array.recycle();

        fadeAnimation = AnimationUtils.loadAnimation(context, R.anim.fade);
    }
}
