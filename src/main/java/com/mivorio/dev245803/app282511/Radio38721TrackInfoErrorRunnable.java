package com.mivorio.dev245803.app282511;

import android.widget.Toast;

/**
 * Removes the progress dialog and reports the failed lookup with a long toast.
 */
final class Radio38721TrackInfoErrorRunnable implements Runnable
{
  final Radio38721 radio;

  Radio38721TrackInfoErrorRunnable(Radio38721 parent)
  {
    radio = parent;
  }

  @Override
  public final void run()
  {
    radio.removeDialog(Radio38721.DIALOG_GETTING_TRACK);
    // The activity serves as the toast's Context.
    Toast.makeText(radio, "Unable to get track info for that item.", Toast.LENGTH_LONG).show();
  }
}
