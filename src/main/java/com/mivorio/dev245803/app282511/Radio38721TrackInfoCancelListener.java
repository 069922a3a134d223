/*
 * Clears showingTrackInfo when the track info dialog is cancelled, matching the flag reset done by
 * the dialog's button.
 */
package com.mivorio.dev245803.app282511;

import android.content.DialogInterface;

final class Radio38721TrackInfoCancelListener implements DialogInterface.OnCancelListener
{
  final Radio38721 radio;

  Radio38721TrackInfoCancelListener(Radio38721 parent)
  {
    radio = parent;
  }

  @Override
  public final void onCancel(DialogInterface dialog)
  {
    radio.showingTrackInfo = false;
  }
}
