/*
 * Playlist repeat setting: none, the current track, or every track.
 */
package com.mivorio.dev245803.app282511;

enum RepeatMode {
	OFF, ONE_TRACK, ALL_TRACKS
}
