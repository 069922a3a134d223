/*
 * Scrolls the given view to the activity's trackInfoScrollY, reading the value when the runnable
 * runs rather than when it is built, with x fixed at 0.
 */
package com.mivorio.dev245803.app282511;

import android.widget.ScrollView;

final class Radio38721TrackInfoScrollRunnable implements Runnable
{
  final Radio38721 radio;
  final ScrollView trackInfoView;

  Radio38721TrackInfoScrollRunnable(Radio38721 parent, ScrollView scrollview)
  {
    this.radio = parent;
    trackInfoView = scrollview;
  }

  @Override
  public final void run()
  {
    this.trackInfoView.scrollTo(0, this.radio.trackInfoScrollY);
  }
}
