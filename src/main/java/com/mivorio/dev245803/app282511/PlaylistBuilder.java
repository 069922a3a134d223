/*
 * Collects a playlist's settings and track rows, and then build() turns each row into an
 * AudioItem. For station playlist links it fetches the link over the network and stores the first
 * stream it names as a live stream. The setters and addTracks fill one Playlist held from
 * construction, and build() adds its items and returns that same object. The volatile flags let
 * another thread follow progress: pending until build starts, building while it runs, and
 * cancelled once cancel() is called. Cancelling makes build stop before the next track and return
 * null.
 */
package com.mivorio.dev245803.app282511;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a Playlist from the screen's four parallel arrays (files, titles, descriptions, track
 * types). build() runs on a playlist manager's worker thread and resolves each station playlist
 * link (PLS or M3U) to its stream; cancel() may come from the main thread meanwhile.
 */
final class PlaylistBuilder {
	private final Playlist playlist = new Playlist();
	/**
	 * Each entry holds four strings in the order file, title, description, track type, and build
	 * reads them by those indexes.
	 */
	private final List<String[]> tracks = new ArrayList<String[]>();
	private volatile boolean cancelled = false;
	private volatile boolean pending = true;
	private volatile boolean building = false;

	PlaylistBuilder(Context context) {
		playlist.activityClassName = context.getClass().getName();
	}

	PlaylistBuilder(String id, String activityClassName) {
		playlist.id = id;
		playlist.activityClassName = activityClassName;
	}

	String getId() {
		return playlist.id;
	}

	PlaylistBuilder setId(String id) {
		playlist.id = id;
		return this;
	}

	PlaylistBuilder setClassName(String activityClassName) {
		playlist.activityClassName = activityClassName;
		return this;
	}

	PlaylistBuilder setTitle(String title) {
		playlist.title = title;
		return this;
	}

	PlaylistBuilder setDescription(String description) {
		playlist.description = description;
		return this;
	}

	PlaylistBuilder setImageUrl(String imageUrl) {
		playlist.imageUrl = imageUrl;
		return this;
	}

	PlaylistBuilder setOptions(int options) {
		playlist.options = options;
		return this;
	}

	PlaylistBuilder setNumTracks(int numTracks) {
		playlist.numTracks = numTracks;
		return this;
	}

	PlaylistBuilder setIterationLimit(int iterationLimit) {
		playlist.iterationLimit = iterationLimit;
		return this;
	}

	PlaylistBuilder setTrackInfoParser(String trackInfoParser) {
		playlist.trackInfoParser = trackInfoParser;
		return this;
	}

	PlaylistBuilder setTrackInfoParserSelector(String trackInfoParserSelector) {
		playlist.trackInfoParserSelector = trackInfoParserSelector;
		return this;
	}

	PlaylistBuilder setExpandMode(ExpandMode expandMode) {
		return this;
	}

	PlaylistBuilder setPlaylistMode(PlaylistMode mode) {
		playlist.playlistMode = mode;
		return this;
	}

	PlaylistBuilder setRepeatMode(RepeatMode mode) {
		playlist.repeatMode = mode;
		return this;
	}

	PlaylistBuilder setResources(Context context, int filesResId, int titlesResId, int descriptionsResId, int trackTypesResId) {
		return addTracks(context.getResources().getStringArray(filesResId), context.getResources().getStringArray(titlesResId),
			context.getResources().getStringArray(descriptionsResId), context.getResources().getStringArray(trackTypesResId));
	}

	/**
	 * The arrays are read in step up to files.length. A shorter titles, descriptions or types
	 * array throws ArrayIndexOutOfBoundsException, and extra entries in longer ones are ignored;
	 * for example, three files with two titles fails on the third row.
	 */
	PlaylistBuilder addTracks(String[] files, String[] titles, String[] descriptions, String[] trackTypes) {
		for (int i = 0; i < files.length; i++) {
			tracks.add(new String[] { files[i], titles[i], descriptions[i], trackTypes[i] });
		}
		return this;
	}

	void cancel() {
		cancelled = true;
	}

	boolean isCancelled() {
		return cancelled;
	}

	boolean isPending() {
		return pending;
	}

	boolean isBuilding() {
		return building;
	}

	/** The playlist, or null when it was cancelled while building. */
	Playlist build() {
		// The finally below lowers building on every exit: a normal return, the early null for
		// cancellation, or an exception.
		pending = false;
		building = true;
		try {
			for (String[] track : tracks) {
				// Cancellation is checked once per track, so a station lookup already under way
				// runs to its end, up to its timeouts, before build notices.
				if (cancelled) {
					return null;
				}
				DataSource source = DataSource.fromTrackType(track[3]);
				String uri = track[0];
				// The link is replaced by the stream it names and the item is marked as a live
				// stream. If no stream is read, the link itself is kept but still marked live.
				if (source == DataSource.STATION_PLAYLIST) {
					uri = resolveStation(uri);
					source = DataSource.LIVE_STREAM;
				}
				playlist.items.add(new AudioItem(uri, track[1], track[2], source));
			}
			// A cancel that arrives during the last track still yields null, and the filled
			// playlist is dropped.
			return cancelled ? null : playlist;
		}
		finally {
			building = false;
		}
	}

	/** The first stream a PLS (FileN=) or M3U (a line that is no comment) names; the link itself when none is read. */
	static String resolveStation(String link) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(link).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			try {
				for (String line; (line = reader.readLine()) != null;) {
					line = line.trim();
					// A PLS line such as File1=stream-url gives the trimmed text after its first
					// '='; the key match ignores case.
					if (line.matches("(?i)file\\d+=.*")) {
						return line.substring(line.indexOf('=') + 1).trim();
					}
					// For M3U, the first non-empty line that is not a comment, a section header or
					// a key=value pair is the stream. PLS headers like [playlist] and keys like
					// Title1= fail the same test and are skipped.
					if (line.length() > 0 && !line.startsWith("#") && !line.startsWith("[") && !line.contains("=")) {
						return line;
					}
				}
			}
			finally {
				reader.close();
			}
		}
		catch (IOException e) {
		}
		// A connection or read failure, and a file that names no stream, both fall back to the
		// original link.
		return link;
	}
}
