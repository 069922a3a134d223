package com.mivorio.dev245803.app282511;

/** When a playlist's station links are resolved: while it is built. */
enum ExpandMode {
	AUTOMATIC
}
