/*
 * Reads a track's tags from an asset on a background thread and hands them to the callback on the
 * main thread; a runtime failure while reading hands over null instead.
 */
package com.mivorio.dev245803.app282511;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

/** Reads the artist, album and year tags of an asset. */
final class AssetLoadTask extends AsyncTask<AssetFileDescriptor, Void, TrackInfo> implements Cancelable {
	private final TrackInfoCallback callback;

	AssetLoadTask(TrackInfoCallback callback) {
		this.callback = callback;
	}

	@Override
	protected TrackInfo doInBackground(AssetFileDescriptor... assets) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			// The descriptor's start offset and length select the asset's own region within the
			// file that holds it.
			retriever.setDataSource(assets[0].getFileDescriptor(), assets[0].getStartOffset(), assets[0].getLength());
			return TrackLoader.tags(retriever);
		}
		catch (RuntimeException e) {
			return null;
		}
		finally {
			// Runs on success and on failure, after the tags have been read.
			TrackLoader.release(retriever);
		}
	}

	@Override
	protected void onPostExecute(TrackInfo trackInfo) {
		callback.onTrackInfoLoaded(trackInfo);
	}
}
