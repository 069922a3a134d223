package com.mivorio.dev245803.app282511;

/** Told when a cache entry's state changes. */
interface CacheListener {
	void onStatusChanged(String uri, CacheItemState status);
}
