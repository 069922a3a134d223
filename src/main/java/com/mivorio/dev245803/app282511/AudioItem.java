package com.mivorio.dev245803.app282511;

import android.os.Parcel;
import android.os.Parcelable;

/** One track of a playlist: a stream URL, a file to download, or an asset. */
final class AudioItem implements Parcelable {
	private static final AudioItem EMPTY = new AudioItem("", "", "", DataSource.FILE);
	private final String uri;
	private final String title;
	private final String description;
	private final DataSource source;
	String artist = "";
	String album = "";
	String year = "";

	AudioItem(String uri, String title, String description, DataSource source) {
		this.uri = uri;
		this.title = title;
		this.description = description;
		this.source = source;
	}

	static AudioItem empty() {
		return EMPTY;
	}

	/** The item's id is its uri, which is also its key in the audio cache. */
	String getId() {
		return uri;
	}

	String getUri() {
		return uri;
	}

	String getTitle() {
		return title;
	}

	String getDescription() {
		return description;
	}

	String getArtist() {
		return artist;
	}

	String getAlbum() {
		return album;
	}

	String getYear() {
		return year;
	}

	DataSource getSource() {
		return source;
	}

	/** A web address that may be shared with the item. */
	boolean hasUri() {
		return uri.startsWith("http:") || uri.startsWith("https:");
	}

	boolean isAsset() {
		return source == DataSource.ASSET;
	}

	/** A file on the web that the audio cache can keep. */
	boolean isDownloadable() {
		return source == DataSource.FILE && hasUri();
	}

	boolean matches(AudioItem other) {
		return isSameTrack(this, other);
	}

	static boolean isSameTrack(AudioItem a, AudioItem b) {
		return a != null && b != null && a.uri.equals(b.uri) && a.title.equals(b.title);
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeString(uri);
		out.writeString(title);
		out.writeString(description);
		out.writeString(source.name());
		out.writeString(artist);
		out.writeString(album);
		out.writeString(year);
	}

	public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
		public AudioItem createFromParcel(Parcel in) {
			AudioItem item = new AudioItem(in.readString(), in.readString(), in.readString(), DataSource.valueOf(in.readString()));
			item.artist = in.readString();
			item.album = in.readString();
			item.year = in.readString();
			return item;
		}

		public AudioItem[] newArray(int size) {
			return new AudioItem[size];
		}
	};
}
