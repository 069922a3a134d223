package com.mivorio.dev245803.app282511;

/** The download running in a FileDownloader; a cancel sets cancelled from the main thread. */
final class DownloadTask {
	final FileDownloader downloader;
	final String uri;
	volatile boolean cancelled;

	DownloadTask(FileDownloader downloader, String uri) {
		this.downloader = downloader;
		this.uri = uri;
	}

	void onProgress(long bytes, long total) {
		downloader.broadcastProgress(uri, bytes, total);
	}
}
