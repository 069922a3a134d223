/*
 * Clears showingTrackInfo on a button click; whichButton is ignored, so every button has the same
 * effect.
 */
package com.mivorio.dev245803.app282511;

import android.content.DialogInterface;

final class Radio38721TrackInfoOkListener implements DialogInterface.OnClickListener
{
  final Radio38721 radio;

  Radio38721TrackInfoOkListener(Radio38721 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void onClick(DialogInterface dialog, int whichButton)
  {
    radio.showingTrackInfo = false;
  }
}
