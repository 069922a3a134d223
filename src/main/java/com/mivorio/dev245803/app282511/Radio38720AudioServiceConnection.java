package com.mivorio.dev245803.app282511;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Takes the bound audio service and reconciles its playlist with the activity's own.
 */
final class Radio38720AudioServiceConnection implements ServiceConnection {
    final Radio38720 radio;

    Radio38720AudioServiceConnection(Radio38720 parent) {
        radio = parent;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder binders) {
        // The binder must be a ServiceBinder; any other binder throws ClassCastException here.
        radio.audioService = (AudioService) ((ServiceBinder) binders).getService();
        radio.serviceBound = true;
        radio.refreshPlaybackUi();
        // Position updates start only when a playback session is active and the service is paused.
        if (radio.audioService != null && radio.isPlaybackSessionActive() && radio.audioService.getState() == PlaybackState.Paused) {
            radio.progressTicker.start();
        }
        if (radio.playlist != null && radio.audioService != null) {
            Playlist playlist = radio.audioService.getPlaylist();
            // A non-empty service playlist is adopted and shown in the adapter only if
            // the activity's playlist matches it. Otherwise the activity keeps its own playlist.
            if (playlist != null && playlist.getCount() != 0) {
                if (radio.playlist.matches(playlist)) {
                    radio.playlist = playlist;
                    radio.audioService.prepare();
                    radio.audioService.setAutoPlay(false);
                    PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(playlist);
                    }
                }
            } else {
                // A null or empty service playlist is overwritten with the activity's playlist.
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.prepare();
                radio.audioService.setAutoPlay(false);
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        radio.serviceBound = false;
    }
}
