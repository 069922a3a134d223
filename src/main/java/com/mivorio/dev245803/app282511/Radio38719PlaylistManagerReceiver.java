/*
 * Applies playlist manager results to the Radio38719 screen. A loaded or expanded playlist
 * replaces the activity's playlist with repeat off and the current playback mode, then refreshes
 * the list. Only a loaded playlist is saved and may restart position updates. A playlist that was
 * not loaded leads to expansion, and an expansion error only hides the refresh progress.
 */
package com.mivorio.dev245803.app282511;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio38719PlaylistManagerReceiver extends BroadcastReceiver {
		
	final Radio38719 radio;
	
	public Radio38719PlaylistManagerReceiver(Radio38719 radio) {
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev245803.app282511.Radio38719.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before the playlist is replaced, so it checks the old one: true when the
			// service has no playlist or a compatible one, false when no service is bound.
			boolean autoPlay = (radio.audioService != null) && ((radio.audioService.getPlaylist() == null) || radio.audioService.getPlaylist().isCompatible(radio.playlist));
			RepeatMode repeat = RepeatMode.OFF;
			PlaylistMode mode = radio.getPlaybackMode();
			Playlist playlistClone = (Playlist)intent.getParcelableExtra("com.mivorio.dev245803.app282511.PlaylistManager.extra.PLAYLIST");
			// A missing playlist extra changes nothing here.
			if (playlistClone != null) {
				radio.playlist = playlistClone;
				radio.playlist.setRepeatMode(repeat);
				radio.playlist.setPlaylistMode(mode);
				radio.applyPlaylist(radio.playlist);
				radio.updateListAdapter(radio.getListView());
				radio.savePlaylist();
				if (autoPlay) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.prepare();	
				}
				radio.updatePlaybackUi();

				// Position updates resume only when this playlist is playing and the service is
				// paused.
				if ((radio.audioService != null) && radio.isPlaylistPlaying() && (radio.audioService.getState() == PlaybackState.Paused)) {
					radio.startPositionUpdates();
				}
			}
		} else if ("com.mivorio.dev245803.app282511.Radio38719.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			radio.expandPlaylist();
		} else if ("com.mivorio.dev245803.app282511.Radio38719.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// Same check as for a loaded playlist, made against the playlist before replacement.
			boolean autoPlay = (radio.audioService != null) && ((radio.audioService.getPlaylist() == null) || radio.audioService.getPlaylist().isCompatible(radio.playlist));
			RepeatMode repeat = RepeatMode.OFF;
			PlaylistMode mode = radio.getPlaybackMode();
			Playlist playlistClone = (Playlist)intent.getParcelableExtra("com.mivorio.dev245803.app282511.PlaylistManager.extra.PLAYLIST");
			if (playlistClone != null) {					
				radio.playlist = playlistClone;
				radio.playlist.setRepeatMode(repeat);
      			radio.playlist.setPlaylistMode(mode);
      			radio.applyPlaylist(radio.playlist);
				radio.updateListAdapter(radio.getListView());
				if (autoPlay) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.prepare();	
				}
			}
			// Hidden even when the extra held no playlist.
			radio.hideRefreshProgress();
		} else if ("com.mivorio.dev245803.app282511.Radio38719.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		} else if ("com.mivorio.dev245803.app282511.Radio38719.PlaylistManager.broadcast.ERROR".equals(action)) {
			String status = intent.getStringExtra("com.mivorio.dev245803.app282511.PlaylistManager.extra.STATUS");
			if (status != null) {
				// valueOf throws on text that names no PlaylistManagerStatus; only ERROR_EXPANDING
				// acts.
				PlaylistManagerStatus playlistStatus = PlaylistManagerStatus.valueOf(status);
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
