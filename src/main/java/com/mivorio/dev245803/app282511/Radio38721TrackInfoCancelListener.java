package com.mivorio.dev245803.app282511;

import android.content.DialogInterface;

/**
 * Clears the track info flag whenever the dialog is cancelled rather than dismissed by a button.
 */
final class DialogCancelListener implements DialogInterface.OnCancelListener
{
  final Radio38721 radio;

  DialogCancelListener(Radio38721 flag)
  {
    radio = flag;
  }

  @Override
  public final void onCancel(DialogInterface dialog)
  {
    radio.showingTrackInfo = false;
  }
}
