package com.mivorio.dev245803.app282511;

public final class CacheItemBuilder {
	int id;
	CacheItemState source;
	boolean enabled;
	String title = "";

	public CacheItemBuilder() {}

	/**
	 * Starts from every field of copy: id, source, enabled and title. copy must not be null.
	 */
	public CacheItemBuilder(CacheItem copy) {
		this.id = copy.id;
		this.source = copy.source;
		this.enabled = copy.enabled;
		this.title = copy.title;
	}

	public final CacheItem build() {
		return new CacheItem(this);
	}
}
