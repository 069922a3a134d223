/*
 * Holds one cache entry as an immutable value, built from a CacheItemBuilder or read back from a
 * Parcel. writeToParcel and the Parcel constructor use the same field order (progress, state name,
 * flag as int, path), so a change to one must be matched in the other.
 */
package com.mivorio.dev245803.app282511;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One cache entry: its download progress, state, downloaded flag and file path.
 */
public final class CacheItem implements Parcelable {
	private static final CacheItem EMPTY = new CacheItem(new CacheItemBuilder());
	public static final Parcelable.Creator CREATOR = new CacheItemCreator();
	final int progress;
	final CacheItemState state;
	final boolean downloaded;
	final String filePath;

	CacheItem(CacheItemBuilder builder) {
		progress = builder.progress;
		// A builder with no state gives NONE, so state is never null here and writeToParcel's
		// state.name() can rely on it.
		state = builder.state != null ? builder.state : CacheItemState.NONE;
		downloaded = builder.downloaded;
		filePath = builder.filePath;
	}

	CacheItem(Parcel in) {
		progress = in.readInt();
		state = CacheItemState.valueOf(in.readString());
		downloaded = in.readInt() != 0;
		filePath = in.readString();
	}

	static CacheItem empty() {
		return EMPTY;
	}

	/** The file has been downloaded. */
	boolean isCached() {
		return downloaded;
	}

	CacheItemState getState() {
		return state;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(progress);
		out.writeString(state.name());
		out.writeInt(downloaded ? 1 : 0);
		out.writeString(filePath);
	}
}
