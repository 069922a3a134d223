/*
 * Each setter copies the current entry, or CacheItem.empty() for an unknown uri, into a
 * CacheItemBuilder, changes one field and puts the built item back, so no CacheItem is changed in
 * place. Only setStatus calls the listener. The map is written as a count followed by uri and item
 * pairs, and CREATOR reads them back in that order; the listener is not written.
 */
package com.mivorio.dev245803.app282511;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The cache entries by item uri. Setting a value of an unknown uri creates its entry; a state
 * change is told to the listener. The files live in the app's folder on external storage.
 */
final class AudioCacheMap implements AudioCache, Parcelable {
	static final AudioCacheMap EMPTY = new AudioCacheMap();
	private final Map<String, CacheItem> items = new HashMap<String, CacheItem>();
	private CacheListener listener;

	public AudioCacheMap() {
	}

	public String getCachePath() {
		return new File(Environment.getExternalStorageDirectory(), "Android/data/com.mivorio.dev245803.app282511/cache/audio").getAbsolutePath();
	}

	public CacheItem getItem(String uri) {
		CacheItem item = items.get(uri);
		// An unknown uri gives CacheItem.empty() rather than null, so getters such as getFilePath
		// need no null check; hasItem tells the two cases apart.
		return item != null ? item : CacheItem.empty();
	}

	public boolean hasItem(String uri) {
		return items.containsKey(uri);
	}

	public boolean hasItemFile(String uri) {
		return getFilePath(uri).length() > 0;
	}

	public String getFilePath(String uri) {
		return getItem(uri).filePath;
	}

	public String getFileTitle(String uri) {
		return new File(getFilePath(uri)).getName();
	}

	public CacheItemState getStatus(String uri) {
		return getItem(uri).getState();
	}

	private CacheItemBuilder edit(String uri) {
		return new CacheItemBuilder(getItem(uri));
	}

	public void setProgress(String uri, int progress) {
		CacheItemBuilder builder = edit(uri);
		builder.progress = progress;
		items.put(uri, builder.build());
	}

	public void setProgressStatus(String uri, int progress, CacheItemState status) {
		// Progress is stored first, so a listener called by setStatus already sees the new
		// progress.
		setProgress(uri, progress);
		setStatus(uri, status);
	}

	public void setStatus(String uri, CacheItemState status) {
		CacheItemBuilder builder = edit(uri);
		builder.state = status;
		items.put(uri, builder.build());
		// Called even when the new state equals the old one.
		if (listener != null) {
			listener.onStatusChanged(uri, status);
		}
	}

	public void setFilePath(String uri, String path) {
		CacheItemBuilder builder = edit(uri);
		builder.filePath = path;
		items.put(uri, builder.build());
	}

	public void setDownloadFlag(String uri, boolean downloaded) {
		CacheItemBuilder builder = edit(uri);
		builder.downloaded = downloaded;
		items.put(uri, builder.build());
	}

	/** A file of its own in the cache folder: the uri's hash, then its last path segment. */
	public String createFilePath(String uri) {
		// Takes the text after the last slash and turns every character outside letters, digits,
		// dot, underscore and hyphen into an underscore; for example, a uri ending in "my
		// song.mp3" gives "my_song.mp3".
		String name = uri.substring(uri.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9._-]", "_");
		// The uri's hash code in hex goes first, so uris ending in the same name get different
		// files unless their hash codes match.
		return new File(getCachePath(), Integer.toHexString(uri.hashCode()) + "_" + name).getAbsolutePath();
	}

	public void setListener(CacheListener listener) {
		this.listener = listener;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(items.size());
		for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
			out.writeString(entry.getKey());
			entry.getValue().writeToParcel(out, flags);
		}
	}

	public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
		public AudioCacheMap createFromParcel(Parcel in) {
			AudioCacheMap map = new AudioCacheMap();
			// Reads exactly the count that writeToParcel wrote first; a count of 0 or less gives
			// an empty map.
			for (int n = in.readInt(); n > 0; n--) {
				map.items.put(in.readString(), new CacheItem(in));
			}
			return map;
		}

		public AudioCacheMap[] newArray(int size) {
			return new AudioCacheMap[size];
		}
	};
}
