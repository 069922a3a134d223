package com.mivorio.dev245803.app282511;

/**
 * Receives the result of a file deletion.
 */
public interface DeleteListener {
	/**
	 * Called on the main thread with the result of File.delete(): true only if the file was
	 * removed.
	 */
	void onResult(boolean result);
}
