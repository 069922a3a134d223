package com.mivorio.dev245803.app282511;

/** Where a PlaylistSerializer is; CANCELLED is set from outside to stop it. */
enum SerializerState {
	IDLE, LOADING, SAVING, DONE, FAILED, CANCELLED
}
