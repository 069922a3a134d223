/*
 * Writes a playlist's fields and tracks as one JSON object to a private app file, stamped with the
 * save time, and reads such a file back in two steps. readHeader loads and parses the whole file,
 * keeps the object, and exposes its id and timestamp. readPlaylist then builds a Playlist from
 * that kept object, so a successful readHeader must come first. The volatile state records
 * progress, and once it is CANCELLED moveTo never changes it again.
 */
package com.mivorio.dev245803.app282511;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Saves a playlist as JSON in the app's private files, with the time it was saved, and reads it
 * back: readHeader first (id and save time), then readPlaylist. A missing file throws
 * FileNotFoundException.
 */
final class PlaylistSerializer {
	volatile SerializerState state = SerializerState.IDLE;
	String id = "";
	long timestamp;
	private final Playlist playlist;
	/**
	 * The parsed file, kept between readHeader and readPlaylist; it is null until readHeader
	 * parses one.
	 */
	private JSONObject saved;

	/**
	 * Reader form: write reads the playlist field, so saving needs the other constructor.
	 */
	PlaylistSerializer() {
		this.playlist = null;
	}

	PlaylistSerializer(Playlist playlist) {
		this.playlist = playlist;
		this.id = playlist.getId();
	}

	boolean isCancelled() {
		return state == SerializerState.CANCELLED;
	}

	boolean isFailed() {
		return state == SerializerState.FAILED;
	}

	boolean isLoading() {
		return state == SerializerState.LOADING;
	}

	boolean isSaving() {
		return state == SerializerState.SAVING;
	}

	/** Changes the state unless the serializer was cancelled meanwhile. */
	private synchronized void moveTo(SerializerState next) {
		if (state != SerializerState.CANCELLED) {
			state = next;
		}
	}

	void readHeader(Context context, String filename) throws IOException {
		moveTo(SerializerState.LOADING);
		InputStream in = context.openFileInput(filename);
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Reading stops early once cancelled, but the partial bytes are still parsed. A
			// JSONException from them leaves the state CANCELLED, because moveTo refuses to change
			// it.
			for (int n; (n = in.read(buffer)) > 0 && !isCancelled();) {
				bytes.write(buffer, 0, n);
			}
			saved = new JSONObject(bytes.toString("UTF-8"));
			id = saved.getString("id");
			timestamp = saved.getLong("timestamp");
		}
		catch (JSONException e) {
			// Bad JSON here only marks FAILED and returns normally, unlike readPlaylist and write,
			// which throw. Callers of readHeader must check isFailed.
			moveTo(SerializerState.FAILED);
		}
		finally {
			in.close();
		}
	}

	Playlist readPlaylist(Context context) throws IOException {
		try {
			Playlist read = new Playlist();
			read.id = saved.getString("id");
			read.activityClassName = saved.getString("activityClassName");
			read.title = saved.getString("title");
			read.description = saved.getString("description");
			read.imageUrl = saved.getString("imageUrl");
			// Mode names must match enum constants exactly. An unknown name throws
			// IllegalArgumentException, which this catch does not handle.
			read.playlistMode = PlaylistMode.valueOf(saved.getString("playlistMode"));
			read.repeatMode = RepeatMode.valueOf(saved.getString("repeatMode"));
			JSONArray items = saved.getJSONArray("items");
			for (int i = 0; i < items.length(); i++) {
				JSONObject item = items.getJSONObject(i);
				// Each item needs uri, title, description and source. One missing key fails the
				// whole read as an IOException.
				read.items.add(new AudioItem(item.getString("uri"), item.getString("title"), item.getString("description"), DataSource.valueOf(item.getString("source"))));
			}
			moveTo(SerializerState.DONE);
			return read;
		}
		catch (JSONException e) {
			moveTo(SerializerState.FAILED);
			throw new IOException(e);
		}
	}

	void write(Context context, String filename) throws IOException {
		moveTo(SerializerState.SAVING);
		try {
			// The stamp is taken before the file is written and kept in the field, so callers can
			// read it after saving.
			timestamp = System.currentTimeMillis();
			JSONArray items = new JSONArray();
			for (AudioItem item : playlist.items) {
				items.put(new JSONObject().put("uri", item.getUri()).put("title", item.getTitle())
					.put("description", item.getDescription()).put("source", item.getSource().name()));
			}
			// Options, track count, iteration limit, parser settings, player state and current
			// index are not written, so a playlist read back has their defaults.
			JSONObject json = new JSONObject().put("id", playlist.getId()).put("timestamp", timestamp)
				.put("activityClassName", playlist.getActivityClassName()).put("title", playlist.getTitle())
				.put("description", playlist.getDescription()).put("imageUrl", playlist.getImageUrl())
				.put("playlistMode", playlist.getPlaylistMode().name()).put("repeatMode", playlist.getRepeatMode().name())
				.put("items", items);
			// MODE_PRIVATE replaces any earlier file of that name instead of appending to it.
			OutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);
			try {
				out.write(json.toString().getBytes("UTF-8"));
			}
			finally {
				out.close();
			}
			moveTo(SerializerState.DONE);
		}
		catch (JSONException e) {
			moveTo(SerializerState.FAILED);
			throw new IOException(e);
		}
	}
}
