/*
 * Handles each request on the service's worker thread: it reads the file named by the FILENAME
 * extra, rebuilds an AudioCacheMap from its parcel bytes and broadcasts LOADED with the map, or
 * ERROR without one. Either reply carries the file name back, so a receiver can tell which file it
 * is about.
 */
package com.mivorio.dev245803.app282511;

import android.app.IntentService;
import android.content.Intent;
import android.os.Parcel;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/** Reads a saved cache map from the app's files; a file not yet saved gives an empty map. */
public class AudioCacheLoader extends IntentService {
	static final String PREFIX = "com.mivorio.dev245803.app282511.";

	public AudioCacheLoader() {
		super("AudioCacheLoader");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String fileName = intent.getStringExtra(PREFIX + "extra.FILENAME");
		Intent reply = new Intent().addCategory(Intent.CATEGORY_DEFAULT).putExtra(PREFIX + "extra.FILENAME", fileName);
		try {
			reply.putExtra(PREFIX + "extra.AUDIO_CACHE", read(fileName)).setAction(PREFIX + "AudioCacheLoader.broadcast.LOADED");
		}
		catch (FileNotFoundException e) {
			reply.putExtra(PREFIX + "extra.AUDIO_CACHE", new AudioCacheMap()).setAction(PREFIX + "AudioCacheLoader.broadcast.LOADED");
		}
		catch (Exception e) {
			reply.setAction(PREFIX + "AudioCacheLoader.broadcast.ERROR");
		}
		sendBroadcast(reply);
	}

	private AudioCacheMap read(String fileName) throws IOException {
		InputStream in = openFileInput(fileName);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[4096];
			// Copies until read reports the end of the file with -1; a read of 0 bytes would also
			// end the loop.
			for (int n; (n = in.read(buffer)) > 0;) {
				bytes.write(buffer, 0, n);
			}
		}
		finally {
			in.close();
		}
		Parcel parcel = Parcel.obtain();
		try {
			// The bytes must be the ones AudioCacheSaver wrote with Parcel.marshall;
			// setDataPosition rewinds so that CREATOR reads from the start.
			parcel.unmarshall(bytes.toByteArray(), 0, bytes.size());
			parcel.setDataPosition(0);
			return AudioCacheMap.CREATOR.createFromParcel(parcel);
		}
		finally {
			// The parcel goes back to the pool even when unmarshalling or CREATOR throws.
			parcel.recycle();
		}
	}
}
