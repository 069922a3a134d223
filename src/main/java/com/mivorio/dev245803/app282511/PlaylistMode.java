/*
 * How the next track is chosen: in list order, or at random among the other tracks.
 */
package com.mivorio.dev245803.app282511;

enum PlaylistMode {
	SEQUENTIAL, SHUFFLE
}
