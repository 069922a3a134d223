package com.mivorio.dev245803.app282511;

/**
 * Each run flips debugFlag, so successive runs alternate the time view between VISIBLE (0) and
 * INVISIBLE (4).
 */
final class BlinkTask
    implements Runnable
{

    BlinkTask(Radio38719 radio38719)
    {
        super();
        radio = radio38719;
    }

    @Override
    public final void run()
    {
        // Nothing happens, including the flip, while the view is null.
        if(radio.currentTimeView != null)
        {
            if(radio.debugFlag)
                radio.currentTimeView.setVisibility(0);
            else
                radio.currentTimeView.setVisibility(4);
            Radio38719 radio38719 = radio;
            boolean flag;
            if(!radio.debugFlag)
                flag = true;
            else
                flag = false;
            radio38719.debugFlag = flag;
        }
    }

    final Radio38719 radio;
}
