/*
 * Applies the playlist manager's broadcasts to the activity. A loaded or expanded playlist arrives
 * as a Parcelable extra and replaces the activity's list, with repeat off and the activity's
 * playlist mode. The new list is synced to the service and rebound to the list view. A failed load
 * starts an expansion, and an expansion error hides the refresh progress. Only the load branch
 * saves the list and refreshes the now-playing display.
 */
package com.mivorio.dev245803.app282511;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The broadcast receiver for messages from the playlist service.
 */
public class Radio38722PlaylistManagerReceiver extends BroadcastReceiver {
    
    /**
     * Activity whose playlist, service and views the broadcasts update.
     */
    final Radio38722 radio;

    public Radio38722PlaylistManagerReceiver(final Radio38722 activity) {
        super();
        radio = activity;
    }
    
    /** {@inheritDoc} */
    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if ("com.mivorio.dev245803.app282511.Radio38722.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // wasPlaying must be computed before the playlist field is replaced, because
            // isCompatible compares against the old list. It holds when the service is bound and
            // has either no playlist or one compatible with the activity's current list.
            final boolean wasPlaying = (radio.audioService != null && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().isCompatible(radio.playlist)));

            Playlist loadedPlaylist;
            final String pn = "com.mivorio.dev245803.app282511.PlaylistManager.extra.PLAYLIST";
            // If the extra is missing, the playlist, list view and service are all left unchanged.
            loadedPlaylist = (Playlist)intent.getParcelableExtra(pn);
            if (loadedPlaylist != null) {
                radio.playlist = loadedPlaylist;
                // Repeat is forced off for every incoming list, whatever setting it carried.
                radio.playlist.setRepeatMode(RepeatMode.OFF);
                radio.playlist.setPlaylistMode(radio.getPlaylistMode());

                // Switch playing list to new playlist
                radio.syncServicePlaylist(radio.playlist);

                // Reflect the playlist in the list view
                radio.bindListAdapter(radio.getListView());
                // Only a loaded list is saved here; the expanded branch below does not save.
                radio.savePlaylist();

                // wasPlaying already proved audioService non-null, so the service can be handed
                // the new list and prepared directly.
                if (wasPlaying) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.prepare();
                }

                radio.updateNowPlaying();

                // As on service connect, a paused service that is playing this list restarts the
                // progress timer.
                if (radio.audioService != null && radio.isPlaylistPlaying()) {
                    if (radio.audioService.getState() == PlaybackState.Paused) {
                        if (radio.progressTimer != null) {
                            radio.progressTimer.start();
                        }
                    }
                }
            }
        } else if ("com.mivorio.dev245803.app282511.Radio38722.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // Unable to load the playlist - try to expand it again
            radio.expandPlaylist();
        } else if ("com.mivorio.dev245803.app282511.Radio38722.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            final boolean wasPlaying = (radio.audioService != null && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().isCompatible(radio.playlist)));

            Playlist expandedPlaylist;
            final String pn = "com.mivorio.dev245803.app282511.PlaylistManager.extra.PLAYLIST";
            expandedPlaylist = (Playlist)intent.getParcelableExtra(pn);
            if (expandedPlaylist != null) {
                radio.playlist = expandedPlaylist;
                radio.playlist.setRepeatMode(RepeatMode.OFF);
                radio.playlist.setPlaylistMode(radio.getPlaylistMode());

                // Switch playing list to new playlist
                radio.syncServicePlaylist(radio.playlist);

                // Reflect the playlist in the list view
                radio.bindListAdapter(radio.getListView());

                if (wasPlaying) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.prepare();
                }
            }
            // Refresh progress is hidden even when the expanded extra is missing.
            radio.hideRefreshProgress();
        } else if ("com.mivorio.dev245803.app282511.Radio38722.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // Playlist is finished saving - nothing to do
        } else if ("com.mivorio.dev245803.app282511.Radio38722.PlaylistManager.broadcast.ERROR".equals(action)) {
            final String status = intent.getStringExtra("com.mivorio.dev245803.app282511.PlaylistManager.extra.STATUS");
            if (status != null) {
                // valueOf throws for a status name that is not a PlaylistManagerStatus constant;
                // only ERROR_EXPANDING has a handler.
                final PlaylistManagerStatus playlistStatus = PlaylistManagerStatus.valueOf(status);
                switch (playlistStatus) {
                    case ERROR_EXPANDING:
                        radio.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
