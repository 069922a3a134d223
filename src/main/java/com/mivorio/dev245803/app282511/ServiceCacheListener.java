package com.mivorio.dev245803.app282511;

/** Broadcasts a cache entry's new state for its service, and tells the service's listener. */
class ServiceCacheListener implements CacheListener {
	final AudioCacheService service;

	ServiceCacheListener(AudioCacheService service) {
		this.service = service;
	}

	public void onStatusChanged(String uri, CacheItemState status) {
		service.broadcastStatusChange(uri, status);
		if (service.listener != null) {
			service.listener.onStatusChanged(uri, status);
		}
	}
}
