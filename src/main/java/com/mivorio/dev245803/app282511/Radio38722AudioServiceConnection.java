package com.mivorio.dev245803.app282511;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Callbacks for binding the audio service.
 */
final class AltPlaybackServiceConnection implements ServiceConnection {
    /**
     * Activity whose audio service fields this connection fills.
     */
    final Radio38722 radio;

    AltPlaybackServiceConnection(Radio38722 flag) {
        super();
        this.radio = flag;
    }

    /**
     * Invoked on connection to service
     */
    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        ServiceBinder binder;
        AudioService service1;
        Playlist incomingList;

        // The cast assumes the bound service returns a ServiceBinder; any other binder throws
        // ClassCastException.
        binder = (ServiceBinder) service;
        // Get reference to service so we can interact with it.
        service1 = (AudioService) binder.getService();
        this.radio.audioService = service1;
        this.radio.serviceBound = true;
        this.radio.updateNowPlaying();

        // Only a paused service on the playing playlist restores the playback UI; a playing or
        // stopped one is left alone.
        if (this.radio.audioService != null) {
            if (this.radio.isPlaylistPlaying()) {
                if (this.radio.audioService.getState() == PlaybackState.Paused) {
                    this.radio.progressTimer.start();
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
                        AudioService audioservice3 = this.radio.audioService;
                        audioservice3.setAutoPlay(false);
                        PlaylistAdapter adapter = (PlaylistAdapter) this.radio.getListAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(incomingList);
                        }
                    }
                } else {
                    // The service takes the activity's playlist, is prepared, and seeks to the
                    // saved position.
                    this.radio.audioService.setPlaylist(this.radio.playlist);
                    this.radio.audioService.prepare();
                    AudioService audioservice = this.radio.audioService;
                    audioservice.setAutoPlay(false);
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
