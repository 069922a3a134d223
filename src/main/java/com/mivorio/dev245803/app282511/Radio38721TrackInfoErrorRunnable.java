package com.mivorio.dev245803.app282511;

import android.widget.Toast;

/**
 * Removes dialog 3 and reports the failed lookup with a long toast.
 */
final class TrackInfoErrorTask implements Runnable
{
  final Radio38721 radio;

  TrackInfoErrorTask(Radio38721 flag)
  {
    radio = flag;
  }

  @Override
  public final void run()
  {
    radio.removeDialog(3);
    // The activity serves as the toast's Context.
    Toast.makeText(radio, "Unable to get track info for that item.", Toast.LENGTH_LONG).show();
  }
}
