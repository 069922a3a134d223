package com.mivorio.dev245803.app282511;

/** Who moves to the next track: the user (MANUAL) or the end of the current one (AUTOMATIC). */
enum AdvanceMode {
	MANUAL, AUTOMATIC
}
