package com.mivorio.dev245803.app282511;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Callbacks for binding the audio service.
 */
final class Radio38721AudioServiceConnection implements ServiceConnection {
    /**
     * Activity whose audio service fields this connection fills.
     */
    final Radio38721 radio;

    Radio38721AudioServiceConnection(Radio38721 parent) {
        super();
        this.radio = parent;
    }

    /**
     * Invoked on connection to service
     */
    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        ServiceBinder binder;
        Playlist incomingList;

        // The cast assumes the bound service returns a ServiceBinder; any other binder throws
        // ClassCastException.
        binder = (ServiceBinder) service;
        // Get reference to service so we can interact with it.
        this.radio.audioService = (AudioService) binder.getService();
        this.radio.serviceBound = true;
        this.radio.updateNowPlaying();

        // Only a paused service on the active playlist restores the playback UI; a playing or
        // stopped one is left alone.
        if (this.radio.audioService != null) {
            if (this.radio.isPlaylistActive()) {
                if (this.radio.audioService.getState() == PlaybackState.Paused) {
                    this.radio.progressController.start();
                }
            }
        }

        // If the service already holds a matching playlist, use its instance in the activity;
        // if it holds none, hand it the activity's playlist
        if (this.radio.playlist != null) {
            if (this.radio.audioService != null) {
                incomingList = this.radio.audioService.getPlaylist();
                // A null or empty service playlist counts as none held, so the activity's list is
                // handed to the service.
                if (incomingList != null && incomingList.getCount() != 0) {
                    // On a match the activity adopts the service's instance so both share one
                    // object, and the adapter is repointed at it. If the lists differ, neither
                    // side changes.
                    if (this.radio.playlist.matches(incomingList)) {
                        this.radio.playlist = incomingList;
                        this.radio.audioService.prepare();
                        this.radio.audioService.setAutoPlay(false);
                        PlaylistAdapter adapter = (PlaylistAdapter) this.radio.getListAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(incomingList);
                        }
                    }
                } else {
                    // The service takes the activity's playlist and is prepared, without
                    // starting to play.
                    this.radio.audioService.setPlaylist(this.radio.playlist);
                    this.radio.audioService.prepare();
                    this.radio.audioService.setAutoPlay(false);
                }

            }
        }
    }

    /**
     * Called when the service disconnects
     */
    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the bound flag is cleared; audioService keeps its last reference.
        this.radio.serviceBound = false;
    }
}
