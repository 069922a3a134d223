package com.mivorio.dev245803.app282511;

/**
 * A playlist manager's status. The names are stored in preferences and travel as strings in the
 * managers' broadcasts, so renaming a constant breaks stored values.
 */
enum PlaylistManagerStatus {
	UNKNOWN, LOADING, CANCELLED_LOADING, ERROR_LOADING, NOT_FOUND, STALE, FRESH,
	EXPANDING, CANCELLED_EXPANDING, ERROR_EXPANDING, EXPANDED, SAVING, SAVED, ERROR_SAVING
}
