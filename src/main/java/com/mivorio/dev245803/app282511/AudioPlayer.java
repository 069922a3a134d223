/*
 * Wraps one MediaPlayer for one AudioItem: the constructor sets the source and starts an
 * asynchronous prepare, and the prepared listener starts playback before calling the service's
 * onPrepared. Completion and errors go straight to the service. Until the player is prepared, the
 * position reads -1 and no feature is supported.
 */
package com.mivorio.dev245803.app282511;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;

/**
 * The MediaPlayer of one track: it starts as soon as it is prepared, then tells the service.
 * A live stream cannot seek.
 */
final class AudioPlayer implements MediaControl {
	final MediaPlayer mediaPlayer = new MediaPlayer();
	private final boolean live;
	private boolean ready;

	AudioPlayer(final AudioService service, AudioItem item) throws IOException {
		live = item.getSource().isStream();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer player) {
				ready = true;
				player.start();
				service.onPrepared(player);
			}
		});
		mediaPlayer.setOnCompletionListener(service);
		mediaPlayer.setOnErrorListener(service);
		if (item.isAsset()) {
			// Asset uris are relative to the playlist's folder in the app's assets.
			AssetFileDescriptor asset = service.getAssets().openFd(service.getPlaylist().getFolder() + "/" + item.getUri());
			mediaPlayer.setDataSource(asset.getFileDescriptor(), asset.getStartOffset(), asset.getLength());
			// The player keeps its own copy of the descriptor, so it may be closed once
			// setDataSource returns.
			asset.close();
		}
		else {
			mediaPlayer.setDataSource(service, Uri.parse(item.getUri()));
		}
		mediaPlayer.prepareAsync();
	}

	public boolean isReady() {
		return ready;
	}

	boolean supports(PlayerFeature feature) {
		// For example, a prepared live stream supports every feature except SEEK_TO.
		return ready && !(live && feature == PlayerFeature.SEEK_TO);
	}

	void seekTo(int millis) {
		mediaPlayer.seekTo(millis);
	}

	int getPosition() {
		return ready ? mediaPlayer.getCurrentPosition() : -1;
	}

	public void release() {
		// Cleared first, so that getPosition and supports stop using the released player.
		ready = false;
		mediaPlayer.release();
	}
}
