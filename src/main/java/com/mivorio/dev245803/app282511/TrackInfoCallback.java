package com.mivorio.dev245803.app282511;

/** Told a file's tags once AssetLoadTask or TrackLoader has them; null when none were read. */
interface TrackInfoCallback {
	void onTrackInfoLoaded(TrackInfo trackInfo);
}
