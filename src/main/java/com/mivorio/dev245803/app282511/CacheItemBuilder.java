package com.mivorio.dev245803.app282511;

public final class CacheItemBuilder {
	int progress;
	CacheItemState state;
	boolean downloaded;
	String filePath = "";

	public CacheItemBuilder() {}

	/**
	 * Starts from every field of copy: progress, state, downloaded flag and file path. copy must
	 * not be null.
	 */
	public CacheItemBuilder(CacheItem copy) {
		this.progress = copy.progress;
		this.state = copy.state;
		this.downloaded = copy.downloaded;
		this.filePath = copy.filePath;
	}

	public final CacheItem build() {
		return new CacheItem(this);
	}
}
