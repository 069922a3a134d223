package com.mivorio.dev245803.app282511;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One cache entry. Its fields keep the builder's names: id is the download progress, source the
 * state, enabled the downloaded flag and title the file path.
 */
public final class CacheItem implements Parcelable {
	private static final CacheItem EMPTY = new CacheItem(new CacheItemBuilder());
	public static final Parcelable.Creator CREATOR = new CacheItemCreator();
	final int id;
	final CacheItemState source;
	final boolean enabled;
	final String title;

	CacheItem(CacheItemBuilder builder) {
		id = builder.id;
		source = builder.source != null ? builder.source : CacheItemState.NONE;
		enabled = builder.enabled;
		title = builder.title;
	}

	CacheItem(Parcel in) {
		id = in.readInt();
		source = CacheItemState.valueOf(in.readString());
		enabled = in.readInt() != 0;
		title = in.readString();
	}

	static CacheItem empty() {
		return EMPTY;
	}

	/** The file has been downloaded. */
	boolean isCached() {
		return enabled;
	}

	CacheItemState getState() {
		return source;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(id);
		out.writeString(source.name());
		out.writeInt(enabled ? 1 : 0);
		out.writeString(title);
	}
}
