package com.mivorio.dev245803.app282511;

/** The listener of a map that the loader has just handed its service. */
final class LoadedCacheListener extends ServiceCacheListener {
	LoadedCacheListener(AudioCacheService.AudioCacheLoaderReceiver receiver) {
		super(receiver.service);
	}
}
