/*
 * Turns the audio service's broadcasts into updates of the activity's player controls: the
 * play/pause buttons, seek bar, elapsed-time text and track title. Every broadcast is ignored
 * unless the activity's playlist is the one playing, and the intent action then picks one branch.
 * The receiver reads and writes only the activity it was built with, including its bound
 * audioService, which stays null until the service connects and is checked before each use.
 */
package com.mivorio.dev245803.app282511;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;

/**
 * The broadcast receiver for audio service events.
 */
public class Radio38722AudioServiceReceiver extends BroadcastReceiver {
    
    /**
     * Activity whose views and fields the broadcasts update, set once in the constructor.
     */
    final Radio38722 radio;

    public Radio38722AudioServiceReceiver(final Radio38722 activity) {
        super();
        radio = activity;
    }
    
    /** {@inheritDoc} */
    @Override
    public void onReceive(final Context context, final Intent intent) {
        final BaseAdapter listAdapter;
        final String action = intent.getAction();
        // Broadcasts that arrive while another playlist is playing are dropped, so the controls
        // follow only the list this activity shows as playing.
        if (radio.isPlaylistPlaying()) {
            if ("com.mivorio.dev245803.app282511.broadcast.STATE_CHANGED".equals(action)) {
                // Display state of music player
                final String stateStr =
                    intent.getStringExtra("com.mivorio.dev245803.app282511.extra.STATE");
                // valueOf throws IllegalArgumentException for a name that is not a PlaybackState
                // constant, and NullPointerException when the state extra is missing.
                final PlaybackState newState = PlaybackState.valueOf(stateStr);
                switch (newState) {
                    case Playing:
                        // Playback started
                        radio.updateNowPlaying();
                        radio.updatePlayPauseButtons(true);

                        // Playing, Preparing and Stopped all stop the progress timer and make the
                        // time view visible, but only when both the timer and the view exist.
                        if (radio.progressTimer != null) {
                            if (radio.timeCurrentView != null) {
                                radio.progressTimer.stop();
                                radio.timeCurrentView.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                    // Preparing shows the new track's title from the service and resets the seek
                    // bar and time text to zero before any position broadcast for the new track
                    // arrives.
                    case Preparing:
                        if (radio.audioService != null) {
                            radio.setTrackTitle(radio.audioService.getCurrentTrackTitle());
                        }
                        radio.updatePlayPauseButtons(true);

                        if (radio.progressTimer != null) {
                            if (radio.timeCurrentView != null) {
                                radio.progressTimer.stop();
                                radio.timeCurrentView.setVisibility(View.VISIBLE);
                            }
                        }
                        if (radio.seekBar != null) {
                            radio.seekBar.setProgress(0);
                        }
                        radio.setTimeText("0:00");
                        break;
                    // Paused is the only state that starts the progress timer; the other handled
                    // states stop it again.
                    case Paused:
                        radio.updatePlayPauseButtons(false);
                        if (radio.progressTimer != null) {
                            radio.progressTimer.start();
                        }
                        break;
                    case Stopped:
                        radio.resetProgressDisplay();
                        radio.updatePlayPauseButtons(false);
                        if (radio.progressTimer != null) {
                            if (radio.timeCurrentView != null) {
                                radio.progressTimer.stop();
                                radio.timeCurrentView.setVisibility(View.VISIBLE);
                            }
                        }
                        // The title is blanked only when the status text exists and differs from
                        // the no-track string, so a no-track message stays on screen.
                        if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                            radio.setTrackTitle("");
                        }
                        break;
                    default:
                        break;
                }
                // The list is redrawn after every state broadcast, including an unhandled state,
                // so the rows can reflect the new playback state.
                listAdapter = (BaseAdapter)radio.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev245803.app282511.broadcast.POSITION_CHANGED".equals(action)) {
                // Indicate progress in currently playing track
                if (radio.seekBar != null) {
                    // A missing seek position extra reads as 0 and shows the time for position 0.
                    // With a seek bar, both the bar and the time text move; without one, only the
                    // text changes.
                    final int seekPos =
                        intent.getIntExtra("com.mivorio.dev245803.app282511.extra.SEEK_POSITION", 0);
                    radio.seekBar.setProgress(seekPos);
                    radio.setTimeText(TimeFormatter.format(seekPos));
                } else {
                    final int seekPos =
                        intent.getIntExtra("com.mivorio.dev245803.app282511.extra.SEEK_POSITION", 0);
                    radio.setTimeText(TimeFormatter.format(seekPos));
                }
            } else if ("com.mivorio.dev245803.app282511.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // Indicate that the music player has a different track
                String nowPlaying =
                    intent.getStringExtra("com.mivorio.dev245803.app282511.extra.NOW_PLAYING_TEXT");
                
                // A null or empty text shows the no-track string. Otherwise, if the service is
                // stopped and the status already shows something other than no-track, the title is
                // blanked instead of showing the new text.
                if (nowPlaying == null || nowPlaying.length() == 0) {
                    nowPlaying = radio.getString(R.string.no_track);
                } else {
                    if (radio.audioService != null) {
                        final PlaybackState state = radio.audioService.getState();
                        if (state == PlaybackState.Stopped && radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                            nowPlaying = "";
                        }
                    }
                }
                radio.setTrackTitle(nowPlaying);
            } else if ("com.mivorio.dev245803.app282511.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to do for a track change
            } else if ("com.mivorio.dev245803.app282511.broadcast.ERROR".equals(action)) {
                // Display an error message
                final String errorMessage =
                    intent.getStringExtra("com.mivorio.dev245803.app282511.extra.ERROR_MESSAGE");
                // A broadcast without an error message leaves the current title unchanged.
                if (errorMessage != null) {
                    radio.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
