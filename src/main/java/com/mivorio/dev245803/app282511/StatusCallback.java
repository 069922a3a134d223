package com.mivorio.dev245803.app282511;

/** Told the station's status once StatusLoadTask has it. */
interface StatusCallback {
	void onStatusLoaded(ServerStatus serverStatus);
}
