/*
 * Makes a track the default sound of one type on the IntentService worker thread, one intent per
 * call. onHandleIntent reads the item, its asset folder and the type from extras and opens the
 * track's bytes through open(). It then copies them with copy() into the type's public folder and
 * inserts the copy into MediaStore. The insert goes through RELATIVE_PATH on API 29 and later, or
 * through a real file and its DATA path before that. The new row becomes the default for the type,
 * and both success and failure broadcast the type back.
 */
package com.mivorio.dev245803.app282511;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Makes a track the default ringtone, notification or alarm sound (RINGTONE_TYPE, a
 * RingtoneManager type): copies its file into the shared folder of that type, registered with
 * MediaStore, and sets the copy as the default. Broadcasts RINGTONE_SET, or ERROR.
 */
public class SetRingtoneService extends IntentService {
	/**
	 * Every extra and broadcast action is this prefix plus a short name, so senders and receivers
	 * must build the same strings.
	 */
	static final String PREFIX = "com.mivorio.dev245803.app282511.SetRingtoneService.";

	public SetRingtoneService() {
		// IntentService needs a name for its worker thread.
		super("SetRingtoneService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		AudioItem item = intent.getParcelableExtra(PREFIX + "AUDIO_ITEM");
		String folder = intent.getStringExtra(PREFIX + "AUDIO_FOLDER");
		// An intent without a type is treated as a ringtone.
		int type = intent.getIntExtra(PREFIX + "RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
		try {
			// Notification maps to the Notifications folder and alarm to Alarms; the ringtone type
			// and any other value fall to Ringtones.
			String directory = type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS
				: type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS : Environment.DIRECTORY_RINGTONES;
			// The source is opened before anything is inserted, so a track that cannot be opened
			// leaves no MediaStore row. A null item also fails here inside the try and ends as an
			// ERROR broadcast.
			InputStream in = open(item, folder);
			ContentValues values = new ContentValues();
			// The copy keeps the source's last path segment as its name, e.g. "sounds/bell.mp3"
			// becomes "bell.mp3".
			values.put(MediaStore.MediaColumns.DISPLAY_NAME, new File(item.getUri()).getName());
			values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
			// For the three known types exactly one of these flags is true; for any other type all
			// three are false.
			values.put(MediaStore.Audio.Media.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
			values.put(MediaStore.Audio.Media.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
			values.put(MediaStore.Audio.Media.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
			Uri ringtone;
			if (Build.VERSION.SDK_INT >= 29) {
				// Scoped storage: MediaStore keeps the copy in the type's shared folder.
				values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
				ringtone = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
				copy(in, getContentResolver().openOutputStream(ringtone));
			}
			else {
				// A file of the same name already in the folder is overwritten by the
				// FileOutputStream.
				File target = new File(Environment.getExternalStoragePublicDirectory(directory), new File(item.getUri()).getName());
				target.getParentFile().mkdirs();
				copy(in, new FileOutputStream(target));
				values.put(MediaStore.MediaColumns.DATA, target.getAbsolutePath());
				// The row is inserted only after the copy is complete, so DATA points at a file
				// that already exists.
				ringtone = getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(target.getAbsolutePath()), values);
			}
			RingtoneManager.setActualDefaultRingtoneUri(this, type, ringtone);
			sendBroadcast(new Intent(PREFIX + "RINGTONE_SET").putExtra(PREFIX + "RINGTONE_TYPE", type));
		}
		catch (Exception e) {
			// Any Exception in the steps above, whether opening, copying, inserting or setting the
			// default, ends here with the type still attached.
			sendBroadcast(new Intent(PREFIX + "ERROR").putExtra(PREFIX + "RINGTONE_TYPE", type));
		}
	}

	private InputStream open(AudioItem item, String folder) throws IOException {
		if (item.isAsset()) {
			return getAssets().open(folder != null && folder.length() > 0 ? folder + "/" + item.getUri() : item.getUri());
		}
		if (item.hasUri()) {
			return new URL(item.getUri()).openStream();
		}
		return new FileInputStream(Uri.parse(item.getUri()).getPath());
	}

	/**
	 * Copies in 8 KB chunks until read returns no bytes, and closes both streams in the finally
	 * even when a read or write throws.
	 */
	private static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
		}
		finally {
			in.close();
			out.close();
		}
	}
}
