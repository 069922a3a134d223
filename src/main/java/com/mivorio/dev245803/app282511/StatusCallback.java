package com.mivorio.dev245803.app282511;

/** Told the station's status once LocalLoadTask has it. */
interface StatusCallback {
	void onStatusLoaded(ServerStatus serverStatus);
}
