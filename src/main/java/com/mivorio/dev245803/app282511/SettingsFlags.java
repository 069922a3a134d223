package com.mivorio.dev245803.app282511;

import android.os.Environment;

/** The audio cache's settings. */
final class SettingsFlags {
	/** Files of items in use keep their downloaded flag. */
	static boolean keepItemsInUse() {
		return true;
	}

	/** Queued items are downloaded when the cache is synchronised. */
	static boolean downloadQueuedItems() {
		return true;
	}

	static boolean isStorageAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
