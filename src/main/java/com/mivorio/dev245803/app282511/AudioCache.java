package com.mivorio.dev245803.app282511;

/** The audio cache: an entry per item uri with its state, progress, file and downloaded flag. */
interface AudioCache {
	String getCachePath();
	CacheItem getItem(String uri);
	boolean hasItem(String uri);
	/** The entry has a file path; the file itself may not be on disk yet. */
	boolean hasItemFile(String uri);
	String getFilePath(String uri);
	String getFileTitle(String uri);
	CacheItemState getStatus(String uri);
	void setProgress(String uri, int progress);
	void setProgressStatus(String uri, int progress, CacheItemState status);
	void setStatus(String uri, CacheItemState status);
	void setFilePath(String uri, String path);
	void setDownloadFlag(String uri, boolean downloaded);
	String createFilePath(String uri);
	void setListener(CacheListener listener);
}
