/*
 * Copies the audio service's position to the seek bar, if one exists, and to the time text. While
 * the service is playing, it posts the activity's positionUpdater again one second later, so
 * refreshes stop once playback stops.
 */
package com.mivorio.dev245803.app282511;

final class Radio38722ProgressUpdater implements Runnable
{
  final Radio38722 radio;

  Radio38722ProgressUpdater(Radio38722 parent)
  {
    this.radio = parent;
  }

  @Override
  public final void run()
  {
    int i;
    if (this.radio.audioService != null) {
      if (this.radio.seekBar != null) {
        i = this.radio.audioService.getPosition();
        // If a track is loaded
        if (i != -1) {
          this.radio.seekBar.setProgress(i);
          this.radio.setTimeText(TimeFormatter.format(i));
        } else {
          // setProgress receives -1 unchanged; ProgressBar clamps it to 0, and the text falls back
          // to 0:00.
          this.radio.seekBar.setProgress(i);
          this.radio.setTimeText("0:00");
        }
        // A delay of 1000L milliseconds gives one refresh per second while playing.
        if (this.radio.audioService.isPlaying())
          this.radio.seekBar.postDelayed(this.radio.positionUpdater, 1000L);
      } else {
        // With no seek bar, only the time text changes, and timeCurrentView carries the delayed
        // post.
        int j = this.radio.audioService.getPosition();
        if (j != -1)
          this.radio.setTimeText(TimeFormatter.format(j));
        else
          this.radio.setTimeText("0:00");
        if (this.radio.audioService.isPlaying())
          this.radio.timeCurrentView.postDelayed(this.radio.positionUpdater, 1000L);
      }
    }
  }
}
