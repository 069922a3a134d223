package com.mivorio.dev245803.app282511;

import android.view.View;

/**
 * Each run toggles the current-time view between visible and invisible.
 */
final class AltBlinkTask implements Runnable
{
  final Radio38722 radio;

  AltBlinkTask(Radio38722 flag)
  {
    this.radio = flag;
  }

  @Override
  public final void run()
  {
    // Does nothing while the view is absent; pendingRefresh flips only when it exists.
    if (this.radio.timeCurrentView != null) {
      if (this.radio.pendingRefresh)
        this.radio.timeCurrentView.setVisibility(View.VISIBLE);
      else
        this.radio.timeCurrentView.setVisibility(View.INVISIBLE);
      this.radio.pendingRefresh = !this.radio.pendingRefresh;
    }
  }
}
