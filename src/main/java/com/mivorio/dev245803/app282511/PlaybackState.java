/*
 * States a media player moves through during playback.
 */
package com.mivorio.dev245803.app282511;

enum PlaybackState {
	Stopped,
	Preparing,
	Playing,
	Paused
}
