/*
 * Shows the audio service's playback position in the seek bar, when there is one, and in the time
 * text. While the service is playing it posts radio.positionUpdater again after 1000 ms.
 */
package com.mivorio.dev245803.app282511;

final class Radio38720ProgressUpdater implements Runnable {
    final Radio38720 radio;

    Radio38720ProgressUpdater(Radio38720 parent) {
        radio = parent;
    }

    @Override
    public final void run() {
        // With no audio service bound, nothing is shown and nothing is rescheduled.
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                int time;

                time = radio.audioService.getPosition();
                // A position of -1 is shown as 0:00, although the seek bar is still given -1.
                if (time != -1) {
                    radio.seekBar.setProgress(time);
                    radio.setTimeText(TimeFormatter.format(time));
                } else {
                    radio.seekBar.setProgress(time);
                    radio.setTimeText("0:00");
                }
                if (radio.audioService.isPlaying()) {
                    // Rescheduling depends on isPlaying, so updates stop once playback pauses or
                    // ends and need another start to resume.
                    radio.seekBar.postDelayed(radio.positionUpdater, 1000L);
                }
            } else {
                // Without a seek bar only the time text changes, and the next run is posted on
                // currentTimeView, which therefore has to be non-null while playing.
                int time = radio.audioService.getPosition();
                if (time != -1) {
                    radio.setTimeText(TimeFormatter.format(time));
                } else {
                    radio.setTimeText("0:00");
                }
                if (radio.audioService.isPlaying()) {
                    radio.currentTimeView.postDelayed(radio.positionUpdater, 1000L);
                }
            }
        }
    }
}
