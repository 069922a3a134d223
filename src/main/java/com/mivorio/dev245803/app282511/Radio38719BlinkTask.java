package com.mivorio.dev245803.app282511;

import android.view.View;

/**
 * Each run flips timeHidden, so successive runs alternate the time view between VISIBLE and
 * INVISIBLE.
 */
final class Radio38719BlinkTask
    implements Runnable
{

    Radio38719BlinkTask(Radio38719 parent)
    {
        super();
        radio = parent;
    }

    @Override
    public final void run()
    {
        // Nothing happens, including the flip, while the view is null.
        if(radio.currentTimeView != null)
        {
            if(radio.timeHidden)
                radio.currentTimeView.setVisibility(View.VISIBLE);
            else
                radio.currentTimeView.setVisibility(View.INVISIBLE);
            radio.timeHidden = !radio.timeHidden;
        }
    }

    final Radio38719 radio;
}
