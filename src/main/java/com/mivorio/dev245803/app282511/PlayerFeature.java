package com.mivorio.dev245803.app282511;

/** What a loaded track lets the player do. */
enum PlayerFeature {
	SEEK_TO
}
