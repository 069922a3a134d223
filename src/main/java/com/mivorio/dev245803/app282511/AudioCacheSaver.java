/*
 * Writes each request's AUDIO_CACHE map, as the raw bytes of its parcel, to the private file named
 * by FILENAME, replacing any earlier content. It then broadcasts SAVED or ERROR with the file
 * name, and AudioCacheLoader reads the same format back.
 */
package com.mivorio.dev245803.app282511;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;

import java.io.OutputStream;

/** Writes a cache map to the app's files. */
public class AudioCacheSaver extends IntentService {
	public AudioCacheSaver() {
		super("AudioCacheSaver");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String fileName = intent.getStringExtra(AudioCacheLoader.PREFIX + "extra.FILENAME");
		AudioCacheMap cache = intent.getParcelableExtra(AudioCacheLoader.PREFIX + "extra.AUDIO_CACHE");
		Intent reply = new Intent().addCategory(Intent.CATEGORY_DEFAULT).putExtra(AudioCacheLoader.PREFIX + "extra.FILENAME", fileName);
		Parcel parcel = Parcel.obtain();
		try {
			cache.writeToParcel(parcel, 0);
			OutputStream out = openFileOutput(fileName, Context.MODE_PRIVATE);
			try {
				out.write(parcel.marshall());
			}
			finally {
				out.close();
			}
			reply.setAction(AudioCacheLoader.PREFIX + "AudioCacheSaver.broadcast.SAVED");
		}
		catch (Exception e) {
			reply.setAction(AudioCacheLoader.PREFIX + "AudioCacheSaver.broadcast.ERROR");
		}
		finally {
			// Recycled on every path, after marshall has copied the bytes out.
			parcel.recycle();
		}
		sendBroadcast(reply);
	}
}
