/*
 * Asks the service's AudioManager for full focus on a stream and listens for focus changes. A
 * permanent or transient loss marks the service as having no focus and pauses it if it is playing,
 * without giving up the focus request.
 */
package com.mivorio.dev245803.app282511;

import android.content.Context;
import android.media.AudioManager;

/** Asks for and gives up the audio focus; a loss pauses the player. */
final class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
	private final AudioManager audioManager;
	private final AudioService service;

	AudioFocusHelper(AudioService service) {
		this.service = service;
		this.audioManager = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
	}

	boolean request(int streamType) {
		// True only when focus is granted at once; any other result counts as refused.
		return audioManager.requestAudioFocus(this, streamType, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
	}

	void abandon() {
		audioManager.abandonAudioFocus(this);
	}

	public void onAudioFocusChange(int focusChange) {
		// Gains and losses that only ask for ducking leave the service alone.
		if (focusChange == AudioManager.AUDIOFOCUS_LOSS || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
			service.focusState = FocusState.NoFocusNoDuck;
			if (service.isPlaying()) {
				service.pause(false);
			}
		}
	}
}
