/*
 * Links Radio38719 to the audio service once it is bound. It stores the service, marks it bound,
 * refreshes the playback UI, and restarts position updates when a playlist is playing but the
 * service is paused. It then reconciles playlists so the screen and the service work from one
 * list.
 */
package com.mivorio.dev245803.app282511;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio38719AudioServiceConnection
    implements ServiceConnection
{

    Radio38719AudioServiceConnection(Radio38719 parent)
    {
        super();
        radio = parent;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        radio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        radio.serviceBound = true;
        radio.updatePlaybackUi();
        if(radio.audioService != null && radio.isPlaylistPlaying() && radio.audioService.getState() == PlaybackState.Paused)
            radio.startPositionUpdates();
        if(radio.playlist != null && radio.audioService != null)
        {
            Playlist playlist = radio.audioService.getPlaylist();
            if(playlist != null && playlist.getCount() != 0)
            {
                // A matching service playlist replaces the screen's copy and is handed to the
                // adapter. A non-empty service playlist that does not match is left alone and
                // nothing is prepared.
                if(radio.playlist.matches(playlist))
                {
                    radio.playlist = playlist;
                    radio.audioService.prepare();
                    radio.audioService.setAutoPlay(false);
                    PlaylistAdapter playlistadapter = (PlaylistAdapter)radio.getListAdapter();
                    if(playlistadapter != null)
                        playlistadapter.setPlaylist(playlist);
                }
            } else
            {
                // the service has no playlist yet, hand it ours
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.prepare();
                radio.audioService.setAutoPlay(false);
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        // Only the bound flag is cleared; audioService keeps its last reference.
        radio.serviceBound = false;
    }

    final Radio38719 radio;
}
