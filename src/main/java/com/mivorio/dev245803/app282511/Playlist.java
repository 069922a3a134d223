package com.mivorio.dev245803.app282511;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * A screen's station list: its tracks, the selected one (-1 for none), how the next one is chosen
 * (PlaylistMode, RepeatMode), and the player's state. The id names the owning screen's folder
 * before its first '/'.
 */
final class Playlist implements Parcelable {
	private static final Random random = new Random();
	final List<AudioItem> items = new ArrayList<AudioItem>();
	String id = "";
	String activityClassName = "";
	String title = "";
	String description = "";
	String imageUrl = "";
	int options;
	int numTracks;
	int iterationLimit;
	String trackInfoParser = "";
	String trackInfoParserSelector = "";
	PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
	RepeatMode repeatMode = RepeatMode.OFF;
	private PlaybackState playerState = PlaybackState.Stopped;
	private int currentIndex = -1;

	/** True when a track type of the arrays is a station playlist link to resolve over the network. */
	static boolean needsExpansion(Context context, int trackTypesResId, int filesResId) {
		for (String type : context.getResources().getStringArray(trackTypesResId)) {
			if (DataSource.fromTrackType(type) == DataSource.STATION_PLAYLIST) {
				return true;
			}
		}
		return false;
	}

	String getId() { return id; }
	String getActivityClassName() { return activityClassName; }
	String getTitle() { return title; }
	String getDescription() { return description; }
	String getImageUrl() { return imageUrl; }
	int getOptions() { return options; }
	int getNumTracks() { return numTracks; }
	int getIterationLimit() { return iterationLimit; }
	String getTrackInfoParser() { return trackInfoParser; }
	String getTrackInfoParserSelector() { return trackInfoParserSelector; }

	/** The asset sub-folder of the screen's files. */
	String getFolder() {
		int slash = id.indexOf('/');
		return slash < 0 ? id : id.substring(0, slash);
	}

	PlaylistMode getPlaylistMode() { return playlistMode; }
	void setPlaylistMode(PlaylistMode mode) { playlistMode = mode; }
	RepeatMode getRepeatMode() { return repeatMode; }
	void setRepeatMode(RepeatMode mode) { repeatMode = mode; }
	PlaybackState getPlayerState() { return playerState; }
	void setPlayerState(PlaybackState state) { playerState = state; }

	int getCount() {
		return items.size();
	}

	AudioItem getItem(int index) {
		return isValidIndex(index) ? items.get(index) : null;
	}

	String getUri(int index) {
		return isValidIndex(index) ? items.get(index).getUri() : null;
	}

	int getCurrentIndex() {
		return currentIndex;
	}

	AudioItem getCurrentItem() {
		return getItem(currentIndex);
	}

	boolean isValidIndex(int index) {
		return index >= 0 && index < items.size();
	}

	boolean isCurrentIndex(int index) {
		return index != -1 && index == currentIndex;
	}

	void selectIndex(int index) {
		currentIndex = isValidIndex(index) ? index : -1;
	}

	int indexOf(AudioItem item) {
		for (int i = 0; i < items.size(); i++) {
			if (AudioItem.isSameTrack(items.get(i), item)) {
				return i;
			}
		}
		return -1;
	}

	int indexOf(String uri) {
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getUri().equals(uri)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Selects the next track: the same one again when the current track ended and repeats; a
	 * random other one in shuffle mode; else the following one, wrapping to the first when the
	 * user asks or all tracks repeat. Returns false, with nothing selected, when playback ends.
	 */
	boolean advance(AdvanceMode advanceMode) {
		if (items.isEmpty()) {
			currentIndex = -1;
			return false;
		}
		if (advanceMode == AdvanceMode.AUTOMATIC && repeatMode == RepeatMode.ONE_TRACK && currentIndex != -1) {
			return true;
		}
		if (playlistMode == PlaylistMode.SHUFFLE && items.size() > 1) {
			int next = random.nextInt(items.size() - 1);
			currentIndex = next >= currentIndex && currentIndex != -1 ? next + 1 : next;
			return true;
		}
		if (currentIndex + 1 < items.size()) {
			currentIndex++;
			return true;
		}
		if (advanceMode == AdvanceMode.MANUAL || repeatMode == RepeatMode.ALL_TRACKS) {
			currentIndex = 0;
			return true;
		}
		currentIndex = -1;
		return false;
	}

	/** Selects the track before the current one, wrapping to the last. */
	void previous() {
		if (!items.isEmpty()) {
			currentIndex = currentIndex > 0 ? currentIndex - 1 : items.size() - 1;
		}
	}

	/** The same playlist: the same id. */
	boolean isCompatible(Playlist other) {
		return other != null && id.equals(other.id);
	}

	/** The same playlist with the same tracks in the same order. */
	boolean matches(Playlist other) {
		if (!isCompatible(other) || other.items.size() != items.size()) {
			return false;
		}
		for (int i = 0; i < items.size(); i++) {
			if (!AudioItem.isSameTrack(items.get(i), other.items.get(i))) {
				return false;
			}
		}
		return true;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeString(id);
		out.writeString(activityClassName);
		out.writeString(title);
		out.writeString(description);
		out.writeString(imageUrl);
		out.writeInt(options);
		out.writeInt(numTracks);
		out.writeInt(iterationLimit);
		out.writeString(trackInfoParser);
		out.writeString(trackInfoParserSelector);
		out.writeString(playlistMode.name());
		out.writeString(repeatMode.name());
		out.writeString(playerState.name());
		out.writeInt(currentIndex);
		out.writeTypedList(items);
	}

	public static final Parcelable.Creator<Playlist> CREATOR = new Parcelable.Creator<Playlist>() {
		public Playlist createFromParcel(Parcel in) {
			Playlist playlist = new Playlist();
			playlist.id = in.readString();
			playlist.activityClassName = in.readString();
			playlist.title = in.readString();
			playlist.description = in.readString();
			playlist.imageUrl = in.readString();
			playlist.options = in.readInt();
			playlist.numTracks = in.readInt();
			playlist.iterationLimit = in.readInt();
			playlist.trackInfoParser = in.readString();
			playlist.trackInfoParserSelector = in.readString();
			playlist.playlistMode = PlaylistMode.valueOf(in.readString());
			playlist.repeatMode = RepeatMode.valueOf(in.readString());
			playlist.playerState = PlaybackState.valueOf(in.readString());
			playlist.currentIndex = in.readInt();
			in.readTypedList(playlist.items, AudioItem.CREATOR);
			return playlist;
		}

		public Playlist[] newArray(int size) {
			return new Playlist[size];
		}
	};
}
