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

/**
 * {@link android.app.IntentService} that handles playlist loading, expanding and saving requests
 * ({@link #ACTION_LOAD}, {@link #ACTION_EXPAND} and {@link #ACTION_SAVE}) and broadcasts the outcome of each
 * request back as a loaded or expanded {@link Playlist}, a saved notification or an error.
 * Cancellation requests ({@link #ACTION_CANCEL}) are handled as soon as they arrive in
 * {@link #onStartCommand(android.content.Intent, int, int)}.
 * The current status is also stored in the shared preferences, so other components can query it.
 */
public class Radio38720_PlaylistManager extends IntentService {

	// Constants
	private static final String TAG = "PlaylistManager";

	// IntentService Action Constants (handling ACTION_LOAD IntentService calls)
	private static final String ACTION_LOAD="com.mivorio.dev245803.app282511.Radio38720.PlaylistManager.action.LOAD",
								// IntentService Action Constants (handling ACTION_EXPAND IntentService calls)
								ACTION_EXPAND="com.mivorio.dev245803.app282511.Radio38720.PlaylistManager.action.EXPAND",
								// IntentService Action Constants (handling ACTION_SAVE IntentService calls)
								ACTION_SAVE="com.mivorio.dev245803.app282511.Radio38720.PlaylistManager.action.SAVE",
								// IntentService Action Constants (handling ACTION_CANCEL IntentService calls)
								ACTION_CANCEL="com.mivorio.dev245803.app282511.Radio38720.PlaylistManager.action.CANCEL";

	// IntentService Extra Constants (extra Intent data for an ACTION_LOAD IntentService call)
	private static final String EXTRA_FILENAME="com.mivorio.dev245803.app282511.PlaylistManager.extra.FILENAME",
								EXTRA_MAX_AGE_MILLISECS="com.mivorio.dev245803.app282511.PlaylistManager.extra.MAX_AGE_MILLISECS",

								// IntentService Extra Constants (extra Intent data for an ACTION_EXPAND IntentService call)
								EXTRA_FILES_RES_ID="com.mivorio.dev245803.app282511.PlaylistManager.extra.FILES_RES_ID",
								EXTRA_TITLES_RES_ID="com.mivorio.dev245803.app282511.PlaylistManager.extra.TITLES_RES_ID",
								EXTRA_DESCRIPTIONS_RES_ID="com.mivorio.dev245803.app282511.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
								EXTRA_TRACK_TYPES_RES_ID="com.mivorio.dev245803.app282511.PlaylistManager.extra.TRACK_TYPES_RES_ID",
								EXTRA_PLAYLIST="com.mivorio.dev245803.app282511.PlaylistManager.extra.PLAYLIST",
								EXTRA_SAVE_AFTER_EXPANDING="com.mivorio.dev245803.app282511.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	// Outgoing IntentService Broadcast Action Constants (sent when the manager has loaded a playlist)
	private static final String BROADCAST_PLAYLIST_LOADED="com.mivorio.dev245803.app282511.Radio38720.PlaylistManager.broadcast.PLAYLIST_LOADED",
								// Outgoing IntentService Broadcast Action Constants (sent when the manager can't load a playlist)
								BROADCAST_PLAYLIST_NOT_LOADED="com.mivorio.dev245803.app282511.Radio38720.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED",
								// Outgoing IntentService Broadcast Action Constants (sent when the manager has expanded a playlist)
								BROADCAST_PLAYLIST_EXPANDED="com.mivorio.dev245803.app282511.Radio38720.PlaylistManager.broadcast.PLAYLIST_EXPANDED",
								// Outgoing IntentService Broadcast Action Constants (sent when the manager finishes saving the latest playlist)
								BROADCAST_PLAYLIST_SAVED="com.mivorio.dev245803.app282511.Radio38720.PlaylistManager.broadcast.PLAYLIST_SAVED",
								// Outgoing IntentService Broadcast Action Constants (sent when the manager fails or cancels a request)
								BROADCAST_ERROR="com.mivorio.dev245803.app282511.Radio38720.PlaylistManager.broadcast.ERROR",

								// Outgoing IntentService Broadcast Extra Constants
								BROADCAST_EXTRA_STATUS="com.mivorio.dev245803.app282511.PlaylistManager.extra.STATUS",
								BROADCAST_EXTRA_FILENAME="com.mivorio.dev245803.app282511.PlaylistManager.extra.FILENAME",
								BROADCAST_EXTRA_PLAYLIST="com.mivorio.dev245803.app282511.PlaylistManager.extra.PLAYLIST",
								BROADCAST_EXTRA_PLAYLIST_ID="com.mivorio.dev245803.app282511.PlaylistManager.extra.PLAYLIST_ID",

								// SharedPreferences file and key names
								SHARED_PREFERENCES_FILE_NAME="com.mivorio.dev245803.app282511.Radio38720.PlaylistManager",
								SHARED_PREFS_KEY_STATUS="STATUS";

	// Default max expiry time for locally stored playlists: 1 DAY
	private static final long DEFAULT_MAX_AGE_MILLISECS = 24 * 60 * 60 * 1000;

	// Members
	private volatile PlaylistManagerStatus status = PlaylistManagerStatus.UNKNOWN;
	/**
	 * Volatile because onStartCommand() writes these fields on the main thread while
	 * onHandleIntent() reads them on the worker thread.
	 */
	private volatile boolean mCancelled;

	private volatile PlaylistSerializer mPlaylistSerializer;
	private volatile PlaylistBuilder mPlaylistBuilder;


	/**
	 * Default Constructor, initialises the IntentService
	 */
	public Radio38720_PlaylistManager() {
		// The name is given to the IntentService worker thread.
		super("Radio38720_PlaylistManager");
	}

	/**
	 * Intent service lifecycle method, invoked ONCE when this service is first created
	 */
	@Override public void onCreate() {
		super.onCreate();
	}

	/**
	 * Intent service lifecycle method, invoked ONCE AFTER the last started request is complete
	 */
	@Override public void onDestroy() {
		// Cancel any ongoing serializer operation (unless the status is saving), and any ongoing builder operation
		if (status != PlaylistManagerStatus.SAVING && mPlaylistSerializer != null
				&& (mPlaylistSerializer.isLoading() || mPlaylistSerializer.isSaving())) {
			// While the status is SAVING, the serializer is left alone so that a save can finish
			// writing its file.
			mPlaylistSerializer.state = SerializerState.CANCELLED;
		}
		if (mPlaylistBuilder != null && (mPlaylistBuilder.isPending() || mPlaylistBuilder.isBuilding())) {
			mPlaylistBuilder.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Intent service lifecycle method, invoked MULTIPLE times (once per service request)
	 */
	@Override public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
            String action = intent.getAction();
			// Cancellation requests stop the live playlist loading & expanding/saving operations right away.
			if (ACTION_CANCEL.equals(action)) {
				// Once set, this flag stays true for the life of this service instance, so every
				// LOAD or EXPAND handled afterwards reports itself as cancelled.
				mCancelled = true;
				if (mPlaylistSerializer != null) {
					mPlaylistSerializer.state = SerializerState.CANCELLED;
				}
				if (mPlaylistBuilder != null) {
					mPlaylistBuilder.cancel();
				}
				// stopSelf() without a start id stops the service even if requests are still
				// queued, which leads to onDestroy().
				stopSelf();
			}
		}
		// The superclass queues every intent, ACTION_CANCEL included, for onHandleIntent(), where
		// a cancel is a no-op because its work was already done here.
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * The IntentService lifecycle method, this is where Intents are received
	 * @param intent containing the request data
	 *
	 * @see #ACTION_LOAD
	 * @see #loadPlaylist(String, long)
	 * @see #ACTION_EXPAND
	 * @see #savePlaylist(Playlist, String)
	 * @see #ACTION_SAVE
	 * @see #ACTION_CANCEL
	 */
	@Override protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			// ...we then deal with the request type accordingly...
			if (ACTION_LOAD.equals(action)) {
				// Request is to LOAD a playlist from a locally stored file, and broadcast either the loaded
				// Playlist, that loading has been cancelled, or that it couldn't be loaded.
				setStatus(PlaylistManagerStatus.LOADING);

				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Without the extra the limit is one day (86,400,000 ms). Any value of 0 or less
				// turns the age check off.
				final long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);


				// Deal with the different outcomes (success/error/cancelled)...
				if (filename != null && !"".equals(filename)) {
					final Playlist loadedPlaylist = loadPlaylist(filename, maxAgeMilliSecs);
					// Cancellation is checked after loading, so it wins even when a playlist was
					// loaded.
					if (mCancelled || (mPlaylistSerializer != null && mPlaylistSerializer.isCancelled())
									|| (mPlaylistBuilder != null && mPlaylistBuilder.isCancelled())) {
						// CANCELLED
						setStatus(PlaylistManagerStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (loadedPlaylist != null) {
						// SUCCESS
						broadcastLoaded(loadedPlaylist, filename);
					} else {
						// ERROR
						broadcastNotLoaded(filename);
					}
				} else {
					// A null or empty filename fails straight away, without touching the disk.
					setStatus(PlaylistManagerStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}

			} else if (ACTION_EXPAND.equals(action)) {
				// Request is to EXPAND a playlist with the track data from string array resources, and broadcast
				// either the expanded Playlist, that expanding has been cancelled, or that it couldn't be expanded.
				setStatus(PlaylistManagerStatus.EXPANDING);

				final Playlist prelimPlaylist = (Playlist) intent.getParcelableExtra(EXTRA_PLAYLIST);
				if (prelimPlaylist != null) {
					final String playlistId = prelimPlaylist.getId();
					// Each missing id stays 0. That is not a valid resource id, so
					// getStringArray() throws Resources.NotFoundException, which means all four
					// ids are needed.
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descrResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes this test, so the playlist is still expanded and
					// broadcast, and savePlaylist() then rejects the null name with an
					// ERROR_SAVING broadcast.
					final boolean doSave = (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

					// Deal with the different outcomes (success/error/cancelled)...
					Playlist expandedPlaylist = null;

					if (mCancelled) {
						// CANCELLED
						setStatus(PlaylistManagerStatus.CANCELLED_EXPANDING);
						broadcastError(null, prelimPlaylist.getId());
						return;
					} else if (prelimPlaylist != null) {
						final Resources resources = getResources();
						if (resources != null) {
							// Create the new PlaylistBuilder
							mPlaylistBuilder = new PlaylistBuilder(prelimPlaylist.getId(), prelimPlaylist.getActivityClassName());
							if (mPlaylistBuilder != null) {
								// Retrieve the String arrays from the Resources and pass them along (as args) to the mPlaylistBuilder for expansion...
								final String[] files = resources.getStringArray(filesResId);
								final String[] titles = resources.getStringArray(titlesResId);
								final String[] descr = resources.getStringArray(descrResId);
								final String[] types = resources.getStringArray(typesResId);
								expandedPlaylist = mPlaylistBuilder.setTitle(prelimPlaylist.getTitle())
																.setDescription(prelimPlaylist.getDescription())
																.setImageUrl(prelimPlaylist.getImageUrl())
																.setPlaylistMode(prelimPlaylist.getPlaylistMode())
																.addTracks(files, titles, descr, types)
																.build();
							}
						}
					}
					// As with loading, a builder cancelled during build() is reported as cancelled
					// even if build() returned a playlist.
					if (mPlaylistBuilder != null && mPlaylistBuilder.isCancelled()) {
						// CANCELLED
						setStatus(PlaylistManagerStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (expandedPlaylist != null) {
						// SUCCESS
						setStatus(PlaylistManagerStatus.EXPANDED);
						broadcastExpanded(expandedPlaylist);
						// The save runs after the EXPANDED broadcast, so receivers get two
						// broadcasts and the status moves on to SAVING and then SAVED or
						// ERROR_SAVING.
						if (doSave) {
							savePlaylist(expandedPlaylist, filename);
						}
					} else {
						// ERROR
						setStatus(PlaylistManagerStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					setStatus(PlaylistManagerStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}

			} else if (ACTION_SAVE.equals(action)) {
				// Request is to SAVE a playlist, and broadcast either that it was saved or that saving failed.
				setStatus(PlaylistManagerStatus.SAVING);

				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				final Playlist playlist = (Playlist) intent.getParcelableExtra(EXTRA_PLAYLIST);
				// savePlaylist() checks the playlist and filename itself and broadcasts
				// ERROR_SAVING if either is missing.
				savePlaylist(playlist, filename);

			} else if (ACTION_CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand()
			}
		}
	}

	/**
	 * Called as part of the processing of an IntentService request, this will attempt to load a playlist and deserialise it to a new playlist object
	 * @param filename the filename of the playlist file stored in the application data directory
	 * @param maxAgeMilliSecs the max age of the saved playlist (no limit if <= 0)
	 * @return the new {@link Playlist} loaded from the file, or null if the file cannot be found/loaded or is stale
	 */
	private Playlist loadPlaylist(final String filename, final long maxAgeMilliSecs) {
		Playlist newPlaylist = null;
		mPlaylistSerializer = new PlaylistSerializer();

		if (mPlaylistSerializer != null) {
			try {
				// The time is taken before the load, so the time spent reading the file does not
				// count towards the playlist's age.
				final long currentTimeMsecs = System.currentTimeMillis();
				mPlaylistSerializer.readHeader(Radio38720_PlaylistManager.this, filename);
				// A serializer cancelled from onStartCommand() leaves the status at LOADING and
				// returns null; one that failed without throwing sets ERROR_LOADING.
				if (mPlaylistSerializer.isFailed()) setStatus(PlaylistManagerStatus.ERROR_LOADING);
				if (!mPlaylistSerializer.isCancelled() && !mPlaylistSerializer.isFailed()) {
					// Check the age of the saved data and make sure it is not too old (if < 0 assume it is SO old that it's in the future!)...
					final long age = currentTimeMsecs - mPlaylistSerializer.timestamp;
					if (maxAgeMilliSecs > 0 && (age < 0 || age > maxAgeMilliSecs)) {
						setStatus(PlaylistManagerStatus.STALE);
					} else {
						// All is OK, populate new playlist
						newPlaylist = mPlaylistSerializer.readPlaylist(Radio38720_PlaylistManager.this);
						setStatus(PlaylistManagerStatus.FRESH);
					}
				}
			} catch (FileNotFoundException e) {
				// No saved playlist file exists
Log.w(TAG, "File not found, VAVAVOOM: " + filename);
				setStatus(PlaylistManagerStatus.NOT_FOUND);
			} catch (IOException e) {
				// Any other I/O failure returns null, which onHandleIntent() reports as
				// BROADCAST_PLAYLIST_NOT_LOADED.
				e.printStackTrace();
				setStatus(PlaylistManagerStatus.ERROR_LOADING);
			}
		}
		return newPlaylist;
	}

	/**
	 * Serialises the {@link Playlist} to the local disk and broadcasts the outcome
	 * @param playlist the fully populated {@link Playlist} to save to the file system
	 * @param filename the filename of the playlist file stored in the application data directory
	 */
	private void savePlaylist(final Playlist playlist, final String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistManagerStatus.SAVING);

			// This replaces any load serializer, so later cancellation and onDestroy() act on the
			// save serializer.
			mPlaylistSerializer = new PlaylistSerializer(playlist);

			if (mPlaylistSerializer == null) return;
			try {
				// Success here means only that save() threw no IOException.
				mPlaylistSerializer.write(Radio38720_PlaylistManager.this, filename);
				setStatus(PlaylistManagerStatus.SAVED);
				broadcastSaved(filename);		// Post success and return
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// If we reach here then the playlist wasn't saved, so post an error
		setStatus(PlaylistManagerStatus.ERROR_SAVING);
		// With a null filename the error broadcast carries no filename extra.
		broadcastError(filename, null);
	}

	/**
	 * Updates the current status of the Manager, and also stores it in the shared preferences,
	 * so other components can check on whether the PlaylistManager is busy
	 * @param status the {@link PlaylistManagerStatus} value to set the status to
	 */
	private void setStatus(final PlaylistManagerStatus status) {
		// The field is set first, so broadcasts built after this call carry the new status name.
		this.status = status;
		final SharedPreferences prefs = getSharedPreferences(SHARED_PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(SHARED_PREFS_KEY_STATUS, status.name());
				// commit() writes synchronously, so the stored status is already updated when the
				// next broadcast goes out.
				editor.commit();
			}
		}

	}

	/**
	 * Reads the status that setStatus() stored, or UNKNOWN if none was ever stored. The value
	 * persists after the service stops, so it reads as the last status set.
	 */
	static PlaylistManagerStatus getStatus(final ContextWrapper ctxWrap) {
		PlaylistManagerStatus ret = PlaylistManagerStatus.UNKNOWN;
		final SharedPreferences prefs = ctxWrap.getSharedPreferences(SHARED_PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains(SHARED_PREFS_KEY_STATUS)) {
			// valueOf() throws IllegalArgumentException for any name that is not a
			// PlaylistManagerStatus constant. Only setStatus() writes this key, always with
			// name().
			ret = PlaylistManagerStatus.valueOf(prefs.getString(SHARED_PREFS_KEY_STATUS, PlaylistManagerStatus.UNKNOWN.name()));
		}
		return ret;
	}

	static boolean isExpanding(final ContextWrapper ctxWrapper) {
		return getStatus(ctxWrapper) == PlaylistManagerStatus.EXPANDING;
	}

	static boolean isLoading(final ContextWrapper ctxWrapper) {
		final PlaylistManagerStatus status = getStatus(ctxWrapper);
		// EXPANDING counts as loading here and as saving in isSaving().
		return (status == PlaylistManagerStatus.LOADING || status == PlaylistManagerStatus.EXPANDING);
	}

	static boolean isSaving(final ContextWrapper ctxWrapper) {
		final PlaylistManagerStatus status = getStatus(ctxWrapper);
		return (status == PlaylistManagerStatus.SAVING || status == PlaylistManagerStatus.EXPANDING);
	}

	// ------------- Methods to generate broadcasts back to the client ------------>

	/**
	 * Broadcasts the fact that the latest playlist has been loaded from its corresponding local file
	 * @param playlist the loaded {@link Playlist}
	 * @param filename the filename of the playlist that was loaded
	 *
	 * @see #loadPlaylist(String, long)
	 */
	private void broadcastLoaded(final Playlist playlist, final String filename) {
		if (playlist != null) {
			Intent loadedIntent = new Intent();
			loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
			loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
			loadedIntent.putExtra(BROADCAST_EXTRA_PLAYLIST, playlist);
			loadedIntent.putExtra(BROADCAST_EXTRA_FILENAME, filename);
			sendBroadcast(loadedIntent);
		}
	}

	/**
	 * Broadcasts the fact that the requested playlist hasn't been loaded from its corresponding local file
	 * @param filename the filename of the playlist that failed to load
	 *
	 * @see #loadPlaylist(String, long)
	 */
	private void broadcastNotLoaded(final String filename) {
		Intent notLoadedIntent = new Intent();
		notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status holds the reason set by loadPlaylist(): STALE, NOT_FOUND or ERROR_LOADING, or
		// LOADING when the serializer was cancelled.
		notLoadedIntent.putExtra(BROADCAST_EXTRA_STATUS, status.name());
		notLoadedIntent.putExtra(BROADCAST_EXTRA_FILENAME, filename);
		sendBroadcast(notLoadedIntent);
	}

	/**
	 * Broadcasts the fact that the latest playlist has been expanded from the string array resources
	 * @param playlist the expanded {@link Playlist}
	 */
	private void broadcastExpanded(final Playlist playlist) {
		if (playlist != null) {
			Intent expandedIntent = new Intent();
			expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
			expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
			expandedIntent.putExtra(BROADCAST_EXTRA_PLAYLIST, playlist);
			// The id is also sent as a plain extra, under the same key that error broadcasts use
			// for it.
			expandedIntent.putExtra(BROADCAST_EXTRA_PLAYLIST_ID, playlist.getId());
			sendBroadcast(expandedIntent);
		}
	}

	/**
	 * Broadcasts the fact that the latest playlist has been saved to the local file
	 * @param filename the filename of the playlist that was saved
	 *
	 * @see #savePlaylist(Playlist, String)
	 */
	private void broadcastSaved(final String filename) {
		Intent savedIntent = new Intent();
		savedIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
		savedIntent.putExtra(BROADCAST_EXTRA_FILENAME, filename);
		sendBroadcast(savedIntent);
	}

	/**
	 * Broadcasts the fact that an error occurred or a cancellation happened while handling the request (and includes the relevant args)
	 * @param filename the filename (if available) for the requested playlist
	 * @param playlistId the ID (if available) of the requested playlist
	 */
	private void broadcastError(final String filename, final String playlistId) {
		Intent errorIntent = new Intent();
		errorIntent.setAction(BROADCAST_ERROR);
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		errorIntent.putExtra(BROADCAST_EXTRA_STATUS, status.name());
		// Extras are added only when they are non-null, so receivers should test for their
		// presence.
		if (filename != null) errorIntent.putExtra(BROADCAST_EXTRA_FILENAME, filename);
		if (playlistId != null) errorIntent.putExtra(BROADCAST_EXTRA_PLAYLIST_ID, playlistId);
		sendBroadcast(errorIntent);
	}


}
