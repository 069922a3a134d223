package com.mivorio.dev245803.app282511;

import android.content.Context;

/** The user's playback preferences; this build streams every track. */
final class PodcastPreferences {
	static PlaybackSource getPlaybackSource(Context context) {
		return PlaybackSource.STREAM;
	}
}
