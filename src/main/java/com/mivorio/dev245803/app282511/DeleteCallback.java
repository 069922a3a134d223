package com.mivorio.dev245803.app282511;

/** After a cached file is deleted, its entry is marked not downloaded and READY. */
final class DeleteCallback implements DeleteListener {
	private final AudioCacheService service;
	private final String uri;
	private final String path;

	DeleteCallback(AudioCacheService service, String uri, String path) {
		this.service = service;
		this.uri = uri;
		this.path = path;
	}

	public void onResult(boolean deleted) {
		if (service.cache == null) {
			return;
		}
		if (deleted) {
			service.cache.setDownloadFlag(uri, false);
			service.cache.setStatus(uri, CacheItemState.READY);
			service.broadcastDeleted(uri, path);
		}
		else {
			service.broadcastErrorMessage(path, "Unable to delete " + path);
		}
	}
}
