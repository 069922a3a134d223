package com.mivorio.dev245803.app282511;

/** A cache entry's state: its download, or how the player is using it. */
enum CacheItemState {
	NONE, READY, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR, PLAYING, STREAMING, PAUSED, STOPPED
}
