/*
 * Reads a file's tags on an AsyncTask. doInBackground points a fresh MediaMetadataRetriever at the
 * path or address and builds a TrackInfo through tags(). The finally always calls release().
 * onPostExecute passes the result, or null on failure, to the callback on the main thread. tags()
 * and release() are static so other code holding a retriever can reuse them.
 */
package com.mivorio.dev245803.app282511;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.util.HashMap;

/** Reads the artist, album and year tags of a file, by path or web address. */
final class TrackLoader extends AsyncTask<String, Void, TrackInfo> implements Cancelable {
	private final TrackInfoCallback callback;

	TrackLoader(TrackInfoCallback callback) {
		this.callback = callback;
	}

	static TrackInfo tags(MediaMetadataRetriever retriever) {
		return new TrackInfo(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST),
			retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM), retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR));
	}

	/**
	 * Any failure of release is swallowed so that, inside a finally, it cannot replace the
	 * returned result.
	 */
	static void release(MediaMetadataRetriever retriever) {
		try {
			retriever.release();
		}
		catch (Exception e) {
		}
	}

	@Override
	protected TrackInfo doInBackground(String... uris) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			// http and https addresses use the overload that takes request headers, here an empty
			// map. Anything else is treated as a local path.
			if (uris[0].startsWith("http:") || uris[0].startsWith("https:")) {
				retriever.setDataSource(uris[0], new HashMap<String, String>());
			}
			else {
				retriever.setDataSource(uris[0]);
			}
			return tags(retriever);
		}
		catch (RuntimeException e) {
			// setDataSource reports a bad or unreadable source with a RuntimeException, which
			// reaches the callback as null.
			return null;
		}
		finally {
			release(retriever);
		}
	}

	@Override
	protected void onPostExecute(TrackInfo trackInfo) {
		callback.onTrackInfoLoaded(trackInfo);
	}
}
