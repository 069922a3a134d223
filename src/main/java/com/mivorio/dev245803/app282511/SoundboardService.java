/*
 * Sound board version of AudioService. Start commands carrying one of its own action strings are
 * routed to play, pause, skip, stop, rewind or URL handling. Playing again while a clip is playing
 * restarts it from the beginning. The title and progress notifications and the start, stop, pause
 * and release hooks are left empty. When the player reports that it is prepared, the state becomes
 * Playing and the notification is refreshed. Audio focus for the music stream is requested only
 * when it is not already held.
 */
package com.mivorio.dev245803.app282511;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

/**
 * Background audio service using for sound boards.
 */
public class SoundboardService extends AudioService
{
    @Override
    protected final void onAudioStart()
    {
    }

    @Override
    final void play(Intent intent)
    {
        // When a clip is already playing and the player can seek, it is rewound to 0 before the
        // base play runs, so a repeated press restarts the sound.
        if (playbackState == PlaybackState.Playing && player != null && player.supports(PlayerFeature.SEEK_TO))
        {
            player.seekTo(0);
        }
        super.play(intent);
    }

    @Override
    protected final void notifyTitle(String media)
    {
        // Not applicable
    }

    @Override
    protected final void notifyProgress(String title, long progress)
    {
        // Not applicable
    }

    @Override
    final int getType()
    {
        return 1;
    }

    @Override
    final int getMode()
    {
        return 2;
    }

    @Override
    public final String getPlayAction()
    {
        return "com.mivorio.dev245803.app282511.soundboard.action.PLAY";
    }

    @Override
    public final String getPauseAction()
    {
        return "com.mivorio.dev245803.app282511.soundboard.action.PAUSE";
    }

    @Override
    public final String getStopAction()
    {
        return "com.mivorio.dev245803.app282511.soundboard.action.STOP";
    }

    @Override
    public final String getSkipAction()
    {
        return "com.mivorio.dev245803.app282511.soundboard.action.SKIP";
    }

    @Override
    public final String getRewindAction()
    {
        return "com.mivorio.dev245803.app282511.soundboard.action.REWIND";
    }

    @Override
    protected final void onAudioStop()
    {
    }

    @Override
    protected final void onAudioPause()
    {
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // Each bind returns a new ServiceBinder that wraps this service.
        return new ServiceBinder(this);
    }

    @Override
    public void onPrepared(MediaPlayer player)
    {
        // The state is set to Playing before the title is logged and the notification is updated.
        setState(PlaybackState.Playing);
        log(getTitle() + " (playing)");
        updateNotification();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        String action = intent.getAction();
        // Actions are compared with this service's own action strings. An action that matches none
        // of them does nothing.
        if (action.equals(getPlayAction()))
        {
            play(intent);
        }
        else if (action.equals(getPauseAction()))
        {
            pause(true);
        }
        else if (action.equals(getSkipAction()))
        {
            skip();
        }
        else if (action.equals(getStopAction()))
        {
            stop();
        }
        else if (action.equals(getRewindAction()))
        {
            rewind();
        }
        else if (action.equals("com.mivorio.dev245803.app282511.soundboard.action.URL"))
        {
            handleUrl(intent);
        }
        // START_NOT_STICKY means the system does not recreate the service after killing it unless
        // more start intents are pending.
        return START_NOT_STICKY;
    }

    @Override
    protected final void onAudioRelease()
    {
    }

    @Override
    final void requestAudioFocus()
    {
        // Focus is requested only when it is not already held and a focus manager exists.
        // focusState changes only if the request for the music stream succeeds, so a refused
        // request leaves it as it was.
        if (focusState != FocusState.Focused && focusManager != null && focusManager.request(AudioManager.STREAM_MUSIC))
        {
            focusState = FocusState.Focused;
        }
    }
}
