/*
 * Cancelling the progress dialog stops the pending track info loader with cancel(true), resets the
 * track info, hides the progress indicator and removes the getting-track dialog. With no loader,
 * nothing happens.
 */
package com.mivorio.dev245803.app282511;

import android.content.DialogInterface;

final class Radio38721ProgressCancelListener implements DialogInterface.OnCancelListener
{
  final Radio38721 radio;

  Radio38721ProgressCancelListener(Radio38721 parent)
  {
    this.radio = parent;
  }

  @Override
  public final void onCancel(DialogInterface dialog)
  {
    if (this.radio.trackInfoLoader != null) {
      this.radio.trackInfoLoader.cancel(true);
      this.radio.resetTrackInfo();
      this.radio.hideProgress();
      this.radio.removeDialog(Radio38721.DIALOG_GETTING_TRACK);
    }
  }
}
