package com.mivorio.dev245803.app282511;

/**
 * Implemented by classes whose asynchronous operation can be cancelled.
 */
public interface Cancelable {
	/**
	 * This signature matches AsyncTask.cancel(boolean), so an AsyncTask subclass satisfies it
	 * without extra code.
	 */
	public boolean cancel(boolean mayInterruptIfRunning);
}
