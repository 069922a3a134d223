package com.mivorio.dev245803.app282511;

import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Date format manager. Needed because SimpleDateFormat instances are not
 * threadsafe
 * but are costly to create.
 */
final class DateFormats {
	/**
	 * ThreadLocal Dateformat cache.
	 * Used to make sure each thread has its own DateFormat.
	 */
	private static final ThreadLocal cache = new SoftMapThreadLocal();

	/**
	 * Returns a UTC DateFormat for the given pattern
	 * 
	 * @param pattern
	 *        format
	 * @param localized
	 *        use the default Locale
	 */
	public static SimpleDateFormat getFormat(String pattern, boolean localized) {
		// Each thread's map is held softly, so the garbage collector may clear it under memory
		// pressure. It is then rebuilt empty.
		Map cacheMap = (Map) ((SoftReference) cache.get()).get();
		if (cacheMap == null) {
			cacheMap = new HashMap();
			cache.set(new SoftReference(cacheMap));
		}
		// Formats are cached by pattern only. On a given thread, the first call's localized flag
		// wins for later calls with the same pattern.
		SimpleDateFormat format = (SimpleDateFormat) cacheMap.get(pattern);
		if (format == null) {
			if (localized) {
				format = new SimpleDateFormat(pattern, Locale.getDefault());
			}
			else {
				format = new SimpleDateFormat(pattern, Locale.US);
			}

			// Every format uses UTC, whatever its locale.
			format.setTimeZone(TimeZone.getTimeZone("UTC"));
			cacheMap.put(pattern, format);
		}
		return format;
	}
}
