package com.mivorio.dev245803.app282511;

/** A playback position as minutes and seconds: 75000 ms is "1:15". */
final class TimeFormatter {
	static String format(int millis) {
		int seconds = Math.max(0, millis) / 1000;
		return seconds / 60 + ":" + (seconds % 60 < 10 ? "0" : "") + seconds % 60;
	}
}
