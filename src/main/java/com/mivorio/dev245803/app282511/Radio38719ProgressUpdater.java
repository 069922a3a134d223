/*
 * Refreshes the playback position about once a second. It reads the service position into the seek
 * bar and the time text, and reposts radio.positionUpdater while the service is playing. The seek
 * bar posts the repeat when it exists, otherwise the time view does.
 */
package com.mivorio.dev245803.app282511;

final class Radio38719ProgressUpdater
    implements Runnable
{

    Radio38719ProgressUpdater(Radio38719 parent)
    {
        super();
        radio = parent;
    }

    @Override
    public final void run()
    {
        if(radio.audioService != null)
        {
            if(radio.seekBar != null)
            {
                int i = radio.audioService.getPosition();
                // A position of -1 shows "0:00", though the seek bar still receives -1 as its
                // progress.
                if(i != -1)
                {
                    radio.seekBar.setProgress(i);
                    radio.setCurrentTime(TimeFormatter.format(i));
                } else
                {
                    radio.seekBar.setProgress(i);
                    radio.setCurrentTime("0:00");
                }
                if(radio.audioService.isPlaying())
                    radio.seekBar.postDelayed(radio.positionUpdater, 1000L);
            } else
            {
                int j = radio.audioService.getPosition();
                if(j != -1)
                    radio.setCurrentTime(TimeFormatter.format(j));
                else
                    radio.setCurrentTime("0:00");
                if(radio.audioService.isPlaying())
                    radio.currentTimeView.postDelayed(radio.positionUpdater, 1000L);
            }
        }
    }

    final Radio38719 radio;
}
