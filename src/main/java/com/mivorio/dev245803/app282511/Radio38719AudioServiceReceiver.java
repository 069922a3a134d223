/*
 * Mirrors audio service broadcasts into the Radio38719 screen, but only while its own playlist is
 * the one playing. State changes set the play/pause buttons, position updates, seek bar and time
 * text, then redraw the list. Position broadcasts move the seek bar and time, and now-playing text
 * and error messages replace the track title.
 */
package com.mivorio.dev245803.app282511;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio38719AudioServiceReceiver extends BroadcastReceiver {
	final Radio38719 radio;
	
	public Radio38719AudioServiceReceiver(Radio38719 radio) {
		this.radio = radio;
    }
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Every action is ignored unless radio.isPlaylistPlaying() returns true.
		if (radio.isPlaylistPlaying()) {
			if ("com.mivorio.dev245803.app282511.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.mivorio.dev245803.app282511.extra.STATE");
				int audioType = intent.getIntExtra("com.mivorio.dev245803.app282511.extra.PLAYER_TYPE", 0);
				// valueOf throws if the state extra is missing or names no PlaybackState constant.
				PlaybackState playbackState = PlaybackState.valueOf(stateName);
		    	switch (playbackState) {
    			// Preparing resets the display to the start, with the seek bar at 0 and the time
    			// at "0:00".
    			case Preparing:
    				if (radio.audioService != null) {
    					radio.setTrackTitle(radio.audioService.getCurrentTrackTitle());	
    				}
    				radio.updatePlayPauseButtons(true);
    				radio.stopPositionUpdates();
    				if (radio.seekBar != null) {
    					radio.seekBar.setProgress(0);
    				}
    				radio.setCurrentTime("0:00");	
    				break;
    			case Stopped:
    				radio.resetProgress();
    				radio.updatePlayPauseButtons(false);
    				radio.stopPositionUpdates();
    				// The title is cleared only when the status does not already show the no-track
    				// text.
    				if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
    					radio.setTrackTitle("");
    				}
    				break;
    			case Playing:
    				radio.updatePlaybackUi();
					radio.updatePlayPauseButtons(true);
					radio.stopPositionUpdates();
    				break;
    			case Paused:
    				radio.updatePlayPauseButtons(false);
    				radio.startPositionUpdates();
    				break;	
    			default:
    				break;
		    	}
				// Runs after every state, default included, so the list rows redraw with the new
				// state.
				BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();						
				}
			} else if ("com.mivorio.dev245803.app282511.broadcast.POSITION_CHANGED".equals(action)) {
				if (radio.seekBar != null) {
					// A missing position extra is read as 0.
					int seekPosition = intent.getIntExtra("com.mivorio.dev245803.app282511.extra.SEEK_POSITION", 0);
					radio.seekBar.setProgress(seekPosition);
					radio.setCurrentTime(TimeFormatter.format(seekPosition));
				} else {
					int seekPosition = intent.getIntExtra("com.mivorio.dev245803.app282511.extra.SEEK_POSITION", 0);
					radio.setCurrentTime(TimeFormatter.format(seekPosition));
				}
			} else if ("com.mivorio.dev245803.app282511.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String text = intent.getStringExtra("com.mivorio.dev245803.app282511.extra.NOW_PLAYING_TEXT");
				// Missing or empty text shows the no-track string. While the service is stopped,
				// other text is blanked unless the status already shows the no-track text.
				if ((text == null) || (text.length() == 0)) {
					text = radio.getString(R.string.no_track);
				} else if ((radio.audioService != null) && (radio.audioService.getState() == PlaybackState.Stopped) && (radio.statusText != null)) {
					if (!radio.statusText.equals(radio.getString(R.string.no_track))) {
	    					text = "";
					}
				}
    				radio.setTrackTitle(text);
			} else if ("com.mivorio.dev245803.app282511.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.mivorio.dev245803.app282511.broadcast.ERROR".equals(action)) {
    				String message = intent.getStringExtra("com.mivorio.dev245803.app282511.extra.ERROR_MESSAGE");
    				// An error without a message leaves the title as it is.
    				if (message != null) {
					radio.setTrackTitle(message);
				}
			}
		}
		
	}
	
}
