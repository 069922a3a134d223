/*
 * Deletes the file named by the first String parameter on a background thread. Unless cancelled,
 * it reports File.delete's result to the listener.
 */
package com.mivorio.dev245803.app282511;

import android.os.AsyncTask;

import java.io.File;

/**
 * AsyncTask that deletes a file in the background.
 */
final class DeleteFileTask extends AsyncTask implements Cancelable {
	private DeleteListener listener;
	public DeleteFileTask(DeleteListener listener) {
		this.listener = listener;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected final Object doInBackground(Object[] params) {
		// The task must be run with String arguments so the array is a String[]; otherwise this
		// cast throws.
		String[] p = (String[]) params;
		File file = new File(p[0]);
		boolean result = false;
		if (!isCancelled()) {
			result = file.delete();
		}
		return new Boolean(result);
	}

	@Override
	protected final void onCancelled() {
		// Clearing the listener ensures no result is delivered after cancellation.
		listener = null;
	}

	@Override
	protected final void onPostExecute(Object result) {
		Boolean value = (Boolean) result;
		if (!isCancelled() && listener != null) {
			listener.onResult(value.booleanValue());
		}
	}
}
