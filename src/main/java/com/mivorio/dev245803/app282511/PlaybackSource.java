package com.mivorio.dev245803.app282511;

/** Where the player takes a track from: the network stream. */
enum PlaybackSource {
	STREAM
}
