package com.mivorio.dev245803.app282511;

import android.widget.ScrollView;

/**
 * Restores the saved vertical scroll of the track info view.
 */
final class ScrollToTask implements Runnable
{
  final Radio38721 radio;
  final ScrollView trackInfoView;

  ScrollToTask(Radio38721 flag, ScrollView scrollview)
  {
    this.radio = flag;
    trackInfoView = scrollview;
  }

  @Override
  public final void run()
  {
    // The Y offset is read when the task runs, not when it is posted.
    this.trackInfoView.scrollTo(0, this.radio.trackInfoScrollY);
  }
}
