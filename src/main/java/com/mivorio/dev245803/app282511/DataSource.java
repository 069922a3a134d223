package com.mivorio.dev245803.app282511;

/**
 * Where a track comes from, named by the track types of the Radio387xx_track_types arrays. A
 * station playlist link is resolved to its stream when the playlist is built.
 */
enum DataSource {
	LIVE_STREAM("live"), STATION_PLAYLIST("playlist"), ASSET("asset"), FILE("file");

	final String trackType;

	DataSource(String trackType) {
		this.trackType = trackType;
	}

	static DataSource fromTrackType(String trackType) {
		for (DataSource source : values()) {
			if (source.trackType.equals(trackType)) {
				return source;
			}
		}
		throw new IllegalArgumentException("unknown track type: " + trackType);
	}

	/** A live stream: no ringtone, no download; its track info is the station's status. */
	boolean isStream() {
		return this == LIVE_STREAM || this == STATION_PLAYLIST;
	}

	boolean isLocal() {
		return this == ASSET;
	}
}
