/*
 * Runs playlist work on a background worker for LOAD, EXPAND, SAVE and CANCEL intents, and reports
 * each outcome as a broadcast. LOAD reads a saved header through PlaylistSerializer, compares its
 * timestamp with a maximum age, and reads the full playlist only if it is fresh enough. EXPAND
 * fills a PlaylistBuilder from four string-array resources and can then save the result. Each step
 * records its status in a volatile field and in a private SharedPreferences file, which static
 * helpers read for other components. CANCEL is caught in onStartCommand on the main thread, so it
 * can set flags that the worker checks while running.
 */
package com.mivorio.dev245803.app282511;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio38719_PlaylistManager extends IntentService
{
	// Log tag
	private static final String TAG = "PlaylistManager";

	// Preferences file
	private static final String PREF_FILE = "com.mivorio.dev245803.app282511.Radio38719.PlaylistManager";

	// Preferences keys
	public static final String PREF_KEY_STATUS = "STATUS";

	// Actions
	public static final String ACTION_LOAD = "com.mivorio.dev245803.app282511.Radio38719.PlaylistManager.action.LOAD";
	public static final String ACTION_EXPAND = "com.mivorio.dev245803.app282511.Radio38719.PlaylistManager.action.EXPAND";
	public static final String ACTION_SAVE = "com.mivorio.dev245803.app282511.Radio38719.PlaylistManager.action.SAVE";
	public static final String ACTION_CANCEL = "com.mivorio.dev245803.app282511.Radio38719.PlaylistManager.action.CANCEL";

	// Extras keys
	public static final String EXTRAS_KEY_PREFIX = "com.mivorio.dev245803.app282511.PlaylistManager.extra.";
	public static final String EXTRAS_KEY_PLAYLIST = EXTRAS_KEY_PREFIX + "PLAYLIST";
	public static final String EXTRAS_KEY_STATUS = EXTRAS_KEY_PREFIX + "STATUS";
	public static final String EXTRAS_KEY_FILENAME = EXTRAS_KEY_PREFIX + "FILENAME";
	public static final String EXTRAS_KEY_PLAYLIST_ID = EXTRAS_KEY_PREFIX + "PLAYLIST_ID";
	public static final String EXTRAS_KEY_FILES_RES_ID = EXTRAS_KEY_PREFIX + "FILES_RES_ID";
	public static final String EXTRAS_KEY_TITLES_RES_ID = EXTRAS_KEY_PREFIX + "TITLES_RES_ID";
	public static final String EXTRAS_KEY_DESCRIPTIONS_RES_ID = EXTRAS_KEY_PREFIX + "DESCRIPTIONS_RES_ID";
	public static final String EXTRAS_KEY_TRACK_TYPES_RES_ID = EXTRAS_KEY_PREFIX + "TRACK_TYPES_RES_ID";
	public static final String EXTRAS_KEY_MAX_AGE_MILLISECS = EXTRAS_KEY_PREFIX + "MAX_AGE_MILLISECS";
	public static final String EXTRAS_KEY_SAVE_AFTER_EXPANDING = EXTRAS_KEY_PREFIX + "SAVE_AFTER_EXPANDING";

	// Broadcasts
	public static final String BROADCAST_PREFIX = "com.mivorio.dev245803.app282511.Radio38719.PlaylistManager.broadcast.";
	public static final String BROADCAST_MSG_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
	public static final String BROADCAST_MSG_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_MSG_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
	public static final String BROADCAST_MSG_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
	public static final String BROADCAST_MSG_ERROR = BROADCAST_PREFIX + "ERROR";

	// Current status and cancel flag
	private volatile PlaylistManagerStatus status = PlaylistManagerStatus.UNKNOWN;
	private volatile boolean cancelled;

	// Helpers
	private volatile PlaylistBuilder builder;
	private volatile PlaylistSerializer serializer;

	/**
	 * IntentService uses this name for its worker thread.
	 */
	public Radio38719_PlaylistManager() {
		super("Radio38719_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			// IntentService handles intents one at a time, so a CANCEL queued behind a running
			// load would arrive only after that load ends. Setting the flags here lets the running
			// work see them now.
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (serializer != null) serializer.state = SerializerState.CANCELLED;
				if (builder != null) builder.cancel();
				stopSelf();
			}
		}
		// The CANCEL intent is still queued by super, and it reaches onHandleIntent, where it does
		// nothing.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();

			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistManagerStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRAS_KEY_FILENAME);
				// Defaults to 86400000 ms, which is 24 hours. A value of zero or less turns off
				// the age check in loadSavedPlaylist.
				final long mask = intent.getLongExtra(EXTRAS_KEY_MAX_AGE_MILLISECS, 86400000L);
				if (filename == null ||	"".equals(filename)) {
					setStatus(PlaylistManagerStatus.ERROR_LOADING);
					// A null filename is left out of the error broadcast, because broadcastError
					// skips null extras.
					broadcastError(filename, null);
				} else {
					Playlist playlist = loadSavedPlaylist(filename, mask);
					// A cancel from any of the three sources wins over a playlist that was read,
					// so no LOADED broadcast goes out after a cancel.
					if (cancelled || (serializer != null && serializer.isCancelled()) || (builder != null && builder.isCancelled())) {
						setStatus(PlaylistManagerStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) {
						broadcastLoaded(playlist, filename);
					} else {
						// The status extra tells receivers why nothing was loaded: NOT_FOUND,
						// STALE or ERROR_LOADING.
						broadcastNotLoaded(filename);
					}
				}
			} else if (ACTION_EXPAND.equals(action))	{
				setStatus(PlaylistManagerStatus.EXPANDING);
				final Playlist playlist = intent.getParcelableExtra(EXTRAS_KEY_PLAYLIST);
				Playlist expandedPlaylist = null;
				if (playlist != null) {
					final String playlistId = playlist.getId();
					final int filesResId = intent.getIntExtra(EXTRAS_KEY_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRAS_KEY_TITLES_RES_ID, 0);
					final int descsResId = intent.getIntExtra(EXTRAS_KEY_DESCRIPTIONS_RES_ID, 0);
					final int typesResId = intent.getIntExtra(EXTRAS_KEY_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRAS_KEY_FILENAME);
					// Only an empty filename is excluded here. A null filename passes this check,
					// and savePlaylist then reports ERROR_SAVING.
					final boolean save = !"".equals(filename) && intent.getBooleanExtra(EXTRAS_KEY_SAVE_AFTER_EXPANDING, false);

					if (cancelled) {
						setStatus(PlaylistManagerStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
						return;
					} else if (playlist != null) {
						final Resources r = getResources();
						if (r != null) {
							// The builder is kept in a field so that onStartCommand and onDestroy
							// can cancel it while addTracks or build is running.
							builder = new PlaylistBuilder(playlist.getId(), playlist.getActivityClassName());
							if (builder != null) {
								final String[] files = r.getStringArray(filesResId);
								final String[] titles = r.getStringArray(titlesResId);
								final String[] descriptions = r.getStringArray(descsResId);
								final String[] trackTypes = r.getStringArray(typesResId);

								expandedPlaylist = builder
										.setTitle(playlist.getTitle())
										.setDescription(playlist.getDescription())
										.setImageUrl(playlist.getImageUrl())
										.setOptions(playlist.getOptions())
										.addTracks(files, titles, descriptions, trackTypes)
										.build();



							}
						}
					}
					// A builder cancel takes precedence over a built playlist, so a cancelled
					// expansion never broadcasts EXPANDED.
					if (builder != null && builder.isCancelled()) {
						setStatus(PlaylistManagerStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (expandedPlaylist != null) {
						setStatus(PlaylistManagerStatus.EXPANDED);
						broadcastExpanded(expandedPlaylist);
						// The save runs after the EXPANDED broadcast, so receivers see EXPANDED
						// first and then SAVED or ERROR. The stored status ends at SAVED or
						// ERROR_SAVING.
						if (save) savePlaylist(expandedPlaylist, filename);
					} else {
						setStatus(PlaylistManagerStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					setStatus(PlaylistManagerStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistManagerStatus.SAVING);
				final Playlist playlist = intent.getParcelableExtra(EXTRAS_KEY_PLAYLIST);
				final String filename = intent.getStringExtra(EXTRAS_KEY_FILENAME);
				// savePlaylist checks both extras itself and sends its own SAVED or ERROR
				// broadcast.
				savePlaylist(playlist, filename);

			} else if (ACTION_CANCEL.equals(action))	{
				// Cancelling is handled in onStartCommand()
			}
		}
	}

	@Override
	public void onDestroy() {
		// Cancel running work, but let a save in progress finish
		if (status != PlaylistManagerStatus.SAVING && serializer != null && (serializer.isLoading() || serializer.isSaving())) {
			serializer.state = SerializerState.CANCELLED;
		}
		if (builder != null && (builder.isPending() || builder.isBuilding())) {
			builder.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Returns a playlist only when the header reads without failure or cancel and its age is
	 * within mask. Otherwise it returns null and sets the status to NOT_FOUND, STALE or
	 * ERROR_LOADING. After a cancel the status stays LOADING, and the caller sets
	 * CANCELLED_LOADING.
	 */
	private Playlist loadSavedPlaylist(String filename, long mask) {

		Playlist playlist = null;
		serializer = new PlaylistSerializer();
		if (serializer != null) {
			try {
				// The time is taken before the header read, so the age counts from when the
				// request started.
				final long mt = System.currentTimeMillis();
				serializer.readHeader(this, filename);
				if (serializer.isCancelled() || serializer.isFailed()) {
					if (serializer.isFailed()) setStatus(PlaylistManagerStatus.ERROR_LOADING);
					return playlist;
				}
				long age = mt - serializer.timestamp;
				// Example: with mask 86400000 and a header saved 25 hours ago, age is 90000000,
				// which is more than mask, so the status is STALE. A timestamp in the future gives
				// a negative age and is also STALE.
				if (mask > 0 && (age < 0 || age > mask)) {
					setStatus(PlaylistManagerStatus.STALE);
				} else {
					playlist = serializer.readPlaylist(this);


					// FRESH is set only if readPlaylist returns without throwing. An IOException
					// from it goes to the catch and sets ERROR_LOADING instead.
					setStatus(PlaylistManagerStatus.FRESH);
				}
			} catch (FileNotFoundException e) {
				Log.w(TAG, "File not found, VAVAVOOM: "+filename);
				setStatus(PlaylistManagerStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistManagerStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Rejects a null playlist and a null or empty filename with ERROR_SAVING. Otherwise it writes
	 * the file and broadcasts SAVED, or ERROR if an IOException occurs.
	 */
	private void savePlaylist(Playlist playlist, String filename) {


		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistManagerStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			setStatus(PlaylistManagerStatus.SAVING);


			// This replaces the field so that a CANCEL or onDestroy acts on this write rather than
			// on an earlier load.
			serializer = new PlaylistSerializer(playlist);


			if (serializer == null) return;

			try {
				serializer.write(this, filename);
				setStatus(PlaylistManagerStatus.SAVED);
				broadcastSaved(filename);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistManagerStatus.ERROR_SAVING);
				broadcastError(filename, null);
			}
		}
	}

	/**
	 * commit() writes synchronously, so a later getStatus call from another component reads the
	 * new value rather than a pending one.
	 */
	private void setStatus(PlaylistManagerStatus status2) {
		status = status2;

		SharedPreferences sp = getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
		if (sp != null) {
			SharedPreferences.Editor e = sp.edit();
			if (e != null) {
				e.putString(PREF_KEY_STATUS, status2.name());
				e.commit();
			}
		}
	}

	/**
	 * Returns UNKNOWN when the key is absent. Enum.valueOf throws IllegalArgumentException if the
	 * stored name matches no constant.
	 */
	static PlaylistManagerStatus getStatus(ContextWrapper cw) {
		PlaylistManagerStatus s = PlaylistManagerStatus.UNKNOWN;
		SharedPreferences sp = cw.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
		if (sp != null && sp.contains(PREF_KEY_STATUS)) {
			String name = sp.getString(PREF_KEY_STATUS, PlaylistManagerStatus.UNKNOWN.name());
			s = PlaylistManagerStatus.valueOf(name);
		}
		return s;
	}


	/**
	 * These helpers read the stored status, not a live service field, so they return the last
	 * state written even after the service has stopped.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper cw) {
		PlaylistManagerStatus s = getStatus(cw);
		return (s == PlaylistManagerStatus.LOADING) || (s == PlaylistManagerStatus.EXPANDING);
	}

	static boolean isExpanding (ContextWrapper cw) {
		return getStatus(cw) == PlaylistManagerStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper cw) {
		PlaylistManagerStatus s = getStatus(cw);
		return (s == PlaylistManagerStatus.SAVING) || (s == PlaylistManagerStatus.EXPANDING);
	}

	private void broadcastLoaded(Playlist playlist, String filename) {
		if (playlist != null) {
			Intent msg = new Intent();
			msg.setAction(BROADCAST_MSG_PLAYLIST_LOADED);
			msg.addCategory(Intent.CATEGORY_DEFAULT);
			msg.putExtra(EXTRAS_KEY_PLAYLIST, playlist);
			msg.putExtra(EXTRAS_KEY_FILENAME, filename);
			sendBroadcast(msg);
		}
	}

	private void broadcastNotLoaded(String filename) {
		Intent msg = new Intent();
		msg.setAction(BROADCAST_MSG_PLAYLIST_NOT_LOADED);
		msg.addCategory(Intent.CATEGORY_DEFAULT);
		// The status sent is whatever loadSavedPlaylist last set.
		msg.putExtra(EXTRAS_KEY_STATUS, status.name());
		msg.putExtra(EXTRAS_KEY_FILENAME, filename);
		sendBroadcast(msg);
	}

	private void broadcastExpanded(Playlist playlist) {
		if (playlist != null) {
			Intent msg = new Intent();
			msg.setAction(BROADCAST_MSG_PLAYLIST_EXPANDED);
			msg.addCategory(Intent.CATEGORY_DEFAULT);
			msg.putExtra(EXTRAS_KEY_PLAYLIST, playlist);
			msg.putExtra(EXTRAS_KEY_PLAYLIST_ID, playlist.getId());
			sendBroadcast(msg);
		}
	}

	private void broadcastSaved(String filename) {
		Intent msg = new Intent();
		msg.setAction(BROADCAST_MSG_PLAYLIST_SAVED);
		msg.addCategory(Intent.CATEGORY_DEFAULT);
		msg.putExtra(EXTRAS_KEY_FILENAME, filename);
		sendBroadcast(msg);
	}

	/**
	 * The status extra is always present. The filename and playlist id extras are added only when
	 * they are non-null.
	 */
	private void broadcastError(String filename,
			String playlistId) {
		Intent msg = new Intent();
		msg.setAction(BROADCAST_MSG_ERROR);
		msg.addCategory(Intent.CATEGORY_DEFAULT);
		msg.putExtra(EXTRAS_KEY_STATUS, status.name());
		if (filename != null) msg.putExtra(EXTRAS_KEY_FILENAME, filename);
		if (playlistId != null) msg.putExtra(EXTRAS_KEY_PLAYLIST_ID, playlistId);
		sendBroadcast(msg);
	}
}
