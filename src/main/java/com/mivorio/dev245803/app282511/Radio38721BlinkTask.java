/*
 * Each run flips the time view between visible and invisible and keeps timeHidden in step, so
 * running it repeatedly makes the time blink. With no view, nothing changes.
 */
package com.mivorio.dev245803.app282511;

import android.view.View;

final class Radio38721BlinkTask implements Runnable
{
  final Radio38721 radio;

  Radio38721BlinkTask(Radio38721 parent)
  {
    this.radio = parent;
  }

  @Override
  public final void run()
  {
    if (this.radio.timeCurrentView != null) {
      if (this.radio.timeHidden)
        this.radio.timeCurrentView.setVisibility(View.VISIBLE);
      else
        this.radio.timeCurrentView.setVisibility(View.INVISIBLE);
      this.radio.timeHidden = !this.radio.timeHidden;
    }
  }
}
