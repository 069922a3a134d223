package com.mivorio.dev245803.app282511;

import android.view.View;

/**
 * Each run toggles the current-time view between visible and invisible.
 */
final class BlinkTask2 implements Runnable
{
  final Radio38721 radio;

  BlinkTask2(Radio38721 flag)
  {
    this.radio = flag;
  }

  @Override
  public final void run()
  {
    // Does nothing while the view is absent; the flag flips only when it exists.
    if (this.radio.timeCurrentView != null) {
      if (this.radio.pendingFlag)
        this.radio.timeCurrentView.setVisibility(View.VISIBLE);
      else
        this.radio.timeCurrentView.setVisibility(View.INVISIBLE);
      this.radio.pendingFlag = !this.radio.pendingFlag;
    }
  }
}
