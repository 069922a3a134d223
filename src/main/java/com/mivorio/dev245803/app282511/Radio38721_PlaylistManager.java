/*
 * Runs playlist load, expand and save requests on a background worker thread and reports each
 * outcome by broadcast. onHandleIntent dispatches on the intent action to handleLoading,
 * handleExpanding or savePlaylist. Each step records a PlaylistManagerStatus through setStatus,
 * which keeps it in a field and also in private shared preferences, so the static readStatus
 * helpers can query it from other components. A PlaylistSerializer reads or writes the file, and a
 * PlaylistBuilder turns string-array resources into a full playlist. Both are held in volatile
 * fields so that a CANCEL action arriving through onStartCommand, or onDestroy, can stop work in
 * progress.
 */
package com.mivorio.dev245803.app282511;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * IntentService queues intents and handles them one at a time on a single worker thread, while
 * onStartCommand and onDestroy run on the main thread; the fields below are volatile because both
 * threads read and write them.
 */
public class Radio38721_PlaylistManager extends IntentService {
    /**
     * Last status set by this instance; broadcastNotLoaded and broadcastError copy its name into
     * their intents, so the status must be set before those broadcasts go out.
     */
    private volatile PlaylistManagerStatus status = PlaylistManagerStatus.UNKNOWN;

    /**
     * Set only by a CANCEL action and never reset, so for the rest of this instance's life every
     * later load ends as CANCELLED_LOADING and every later expand as CANCELLED_EXPANDING.
     */
    private volatile boolean mCancelled;

    /**
     * Replaced by a new instance on each load and save, and kept after the work ends, so cancel
     * and onDestroy act on the most recent one.
     */
    private volatile PlaylistSerializer playlistSerializer;
    /**
     * Replaced on each expand; handleLoading also checks its cancelled state, so a builder
     * cancelled during an earlier expand on this instance also turns a load into
     * CANCELLED_LOADING.
     */
    private volatile PlaylistBuilder playlistBuilder;

    public Radio38721_PlaylistManager() {
		super("Radio38721_PlaylistManager");
	}

	/**
	 * Each branch sets its in-progress status (LOADING, EXPANDING, SAVING) before doing any work,
	 * so isLoadingOrExpanding and isSavingOrExpanding report it while the work runs.
	 */
	@Override protected void onHandleIntent(Intent intent) {
        if (intent != null) {
			final String action = intent.getAction();

			if ("com.mivorio.dev245803.app282511.Radio38721.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistManagerStatus.LOADING);

				final String filename = intent.getStringExtra("com.mivorio.dev245803.app282511.PlaylistManager.extra.FILENAME");

				// defaults to 24 hours in millisecs
				final long maxAgeMillis = intent.getLongExtra("com.mivorio.dev245803.app282511.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
	
				handleLoading(filename, maxAgeMillis);
			} else if ("com.mivorio.dev245803.app282511.Radio38721.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistManagerStatus.EXPANDING);
                final Playlist collapsedPlaylist = intent.getParcelableExtra("com.mivorio.dev245803.app282511.PlaylistManager.extra.PLAYLIST");
				if (collapsedPlaylist != null) {
                    final String collapsedPlaylistId = collapsedPlaylist.getId();
                        // Callers must supply all four ids, because a missing extra yields 0,
                        // which is not a valid resource id for getStringArray.
                        final int filesResId = intent.getIntExtra("com.mivorio.dev245803.app282511.PlaylistManager.extra.FILES_RES_ID", 0);
                        final int titlesResId = intent.getIntExtra("com.mivorio.dev245803.app282511.PlaylistManager.extra.TITLES_RES_ID", 0);
                        final int descriptionsResId = intent.getIntExtra("com.mivorio.dev245803.app282511.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                        final int trackTypesResId = intent.getIntExtra("com.mivorio.dev245803.app282511.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
    				final String filename = intent.getStringExtra("com.mivorio.dev245803.app282511.PlaylistManager.extra.FILENAME");
    				// A null filename passes the empty-string test: with the flag set,
    				// saveAfterExpanding is true and savePlaylist then rejects the null name with
    				// ERROR_SAVING.
    				boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra("com.mivorio.dev245803.app282511.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

					handleExpanding(collapsedPlaylist, collapsedPlaylistId, filesResId, titlesResId, descriptionsResId, trackTypesResId, filename, saveAfterExpanding);
                }
				else {
					// A missing playlist extra is reported with neither a filename nor an id
					// attached.
					setStatus(PlaylistManagerStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if ("com.mivorio.dev245803.app282511.Radio38721.PlaylistManager.action.SAVE".equals(action)) {
                setStatus(PlaylistManagerStatus.SAVING);

				final Playlist playlist = intent.getParcelableExtra("com.mivorio.dev245803.app282511.PlaylistManager.extra.PLAYLIST");
				final String filename = intent.getStringExtra("com.mivorio.dev245803.app282511.PlaylistManager.extra.FILENAME");
	
				// No check here; savePlaylist validates the playlist and the filename itself.
				savePlaylist(playlist, filename);
			} else if ("com.mivorio.dev245803.app282511.Radio38721.PlaylistManager.action.CANCEL".equals(action)) {
				// cancelling is handled in onStartCommand()
			}
		}
	}
	
	/**
	 * Returns a playlist only when the header reads without cancel or failure and the file is
	 * fresh. Otherwise it returns null with status NOT_FOUND, ERROR_LOADING or STALE, or with
	 * status still LOADING if the serializer was cancelled.
	 */
	private Playlist loadSavedPlaylist(String filename, long maxAgeMillis) {
		Playlist playlist = null;

		
		this.playlistSerializer = new PlaylistSerializer();

		if (null != this.playlistSerializer) {
			try {
				// The current time is taken before the header is read, so the time spent reading
				// does not add to the file's age.
				long nowMillis = System.currentTimeMillis();
				this.playlistSerializer.readHeader(this, filename);
                
				if (this.playlistSerializer.isCancelled() || this.playlistSerializer.isFailed()) {
					// nothing loaded
					if (this.playlistSerializer.isFailed()) setStatus(PlaylistManagerStatus.ERROR_LOADING);
				} else {
					// Example with the default limit of 86400000: a header written 25 hours ago
					// gives an ageMillis of 90000000, which is above the limit, so the status
					// becomes STALE and the body is never read. A timestamp in the future gives a
					// negative age and is also treated as stale.
					long ageMillis = nowMillis - this.playlistSerializer.timestamp;

					// maxAgeMillis == 0L will be used to override all checks
					if (maxAgeMillis > 0L && (ageMillis < 0L || ageMillis > maxAgeMillis)) {

						setStatus(PlaylistManagerStatus.STALE);
					} else {
                        playlist = this.playlistSerializer.readPlaylist(this);
						

						setStatus(PlaylistManagerStatus.FRESH);
					}
				}
			} catch (FileNotFoundException e) {
				// A missing file is reported as NOT_FOUND rather than ERROR_LOADING; handleLoading
				// then broadcasts PLAYLIST_NOT_LOADED with that status.
				Log.w("PlaylistManager", "File not found, VAVAVOOM: " + filename);

				setStatus(PlaylistManagerStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();

				setStatus(PlaylistManagerStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
	}

    /**
     * Reads the status that setStatus stored. Because preferences outlive the service, this sees
     * the last status of any instance, and returns UNKNOWN if none was ever stored.
     */
    static PlaylistManagerStatus readStatus(ContextWrapper context) {
        PlaylistManagerStatus status = PlaylistManagerStatus.UNKNOWN;
        final SharedPreferences prefs = context.getSharedPreferences("com.mivorio.dev245803.app282511.Radio38721.PlaylistManager", MODE_PRIVATE);

        if (null != prefs && prefs.contains("STATUS")) {
            // valueOf throws IllegalArgumentException if the stored name is no longer a
            // PlaylistManagerStatus constant, so renaming a constant breaks values already stored.
            status = PlaylistManagerStatus.valueOf(prefs.getString("STATUS", PlaylistManagerStatus.UNKNOWN.name()));

        }

        return status;
    }
	
	private void handleLoading(String filename, long maxAgeMillis) {
		if (null != filename && !"".equals(filename)) {

			Playlist playlist = loadSavedPlaylist(filename, maxAgeMillis);
            // Cancellation is checked before the result, so a successfully loaded playlist is
            // still discarded and reported as CANCELLED_LOADING if any of the three cancel flags
            // is set.
            if (mCancelled || (null != this.playlistSerializer && this.playlistSerializer.isCancelled()) || (null != this.playlistBuilder && this.playlistBuilder.isCancelled())) {
                setStatus(PlaylistManagerStatus.CANCELLED_LOADING);
                
                broadcastError(filename, null);
            } else if (null != playlist) {
                // Handle broadcast for non-null playlist
                broadcastLoaded(playlist, filename);
            } else {
                // Handle broadcast for null playlist
                broadcastNotLoaded(filename);
			}
		} else {
			// A null or empty filename never reaches the serializer; the error broadcast carries
			// ERROR_LOADING and the filename only if it is non-null.
			setStatus(PlaylistManagerStatus.ERROR_LOADING);

			broadcastError(filename, null);
		}
	}

	private void broadcastLoaded(Playlist playlist, String filename) {

		if (null != playlist) {
			Intent local = new Intent();
			local.setAction("com.mivorio.dev245803.app282511.Radio38721.PlaylistManager.broadcast.PLAYLIST_LOADED");
			local.addCategory(Intent.CATEGORY_DEFAULT);
			// At this point the status is FRESH, and the loaded playlist travels to receivers as a
			// Parcelable extra.
			local.putExtra("com.mivorio.dev245803.app282511.PlaylistManager.extra.PLAYLIST", playlist);
			local.putExtra("com.mivorio.dev245803.app282511.PlaylistManager.extra.FILENAME", filename);
			sendBroadcast(local);
		}
	}

	private void broadcastNotLoaded(String filename) {

		Intent local = new Intent();
		local.setAction("com.mivorio.dev245803.app282511.Radio38721.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
		local.addCategory(Intent.CATEGORY_DEFAULT);
		// The STATUS extra tells receivers why nothing loaded: NOT_FOUND, STALE, ERROR_LOADING, or
		// LOADING when the serializer was cancelled.
		local.putExtra("com.mivorio.dev245803.app282511.PlaylistManager.extra.STATUS", status.name());
		local.putExtra("com.mivorio.dev245803.app282511.PlaylistManager.extra.FILENAME", filename);
		sendBroadcast(local);
	}

	private void handleExpanding(final Playlist collapsedPlaylist, final String collapsedPlaylistId, final int filesResId, final int titlesResId, final int descriptionsResId, final int trackTypesResId, final String filename, final boolean saveAfterExpanding) {
		Playlist expandedPlaylist = null;
		

		// An earlier CANCEL on this instance skips the build entirely.
		if (mCancelled) {
            setStatus(PlaylistManagerStatus.CANCELLED_EXPANDING);

			broadcastError(null, collapsedPlaylist.getId());
			return;
		} else {
            if (null != collapsedPlaylist) {
				Resources resources = getResources();

				if (null != resources) {
                    // A new builder per expand replaces the previous one, so cancel and onDestroy
                    // act on the current build.
                    this.playlistBuilder = new PlaylistBuilder(collapsedPlaylist.getId(), collapsedPlaylist.getActivityClassName());

                    if (null != this.playlistBuilder) {
                        String[] webFilenames = resources.getStringArray(filesResId);
                        String[] titles = resources.getStringArray(titlesResId);
                        String[] descriptions = resources.getStringArray(descriptionsResId);
                        String[] trackTypeIntegers = resources.getStringArray(trackTypesResId);
                        
                        // The settings are copied from the collapsed playlist before the resource
                        // tracks are added; build() returns the expanded playlist, which stays
                        // null if no build ran.
                        expandedPlaylist = this.playlistBuilder.setNumTracks(collapsedPlaylist.getNumTracks()).setIterationLimit(collapsedPlaylist.getIterationLimit()).setTrackInfoParser(collapsedPlaylist.getTrackInfoParser()).setTrackInfoParserSelector(collapsedPlaylist.getTrackInfoParserSelector()).addTracks(webFilenames, titles, descriptions, trackTypeIntegers).build();

                    }
				}
			}
		}
		
		// Checked after build returns, since a CANCEL handled on the main thread can cancel the
		// builder while it runs on the worker thread.
		if (null != this.playlistBuilder && this.playlistBuilder.isCancelled()) {
            setStatus(PlaylistManagerStatus.CANCELLED_EXPANDING);
            
            broadcastError(null, collapsedPlaylistId);
		} else if (null != expandedPlaylist) {
            // Handle broadcast for non-null expandedPlaylist

            setStatus(PlaylistManagerStatus.EXPANDED);

            // The EXPANDED broadcast is sent before any save, so receivers get the playlist even
            // if the save then fails; the save moves the status on to SAVING, then SAVED or
            // ERROR_SAVING.
            broadcastExpanded(expandedPlaylist);

			if (saveAfterExpanding) {
				// Save the just expanded playlist to the filename specified
				savePlaylist(expandedPlaylist, filename);
			}
		} else {
			// Handle broadcast for null expandedPlaylist
			setStatus(PlaylistManagerStatus.ERROR_EXPANDING);

			broadcastError(null, collapsedPlaylistId);
		}
	}

	private void broadcastExpanded(Playlist expandedPlaylist) {
		
		if (null != expandedPlaylist) {
			Intent local = new Intent();
			local.setAction("com.mivorio.dev245803.app282511.Radio38721.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			local.addCategory(Intent.CATEGORY_DEFAULT);
			local.putExtra("com.mivorio.dev245803.app282511.PlaylistManager.extra.PLAYLIST", expandedPlaylist);
			local.putExtra("com.mivorio.dev245803.app282511.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
			sendBroadcast(local);
		}
	}

    private void savePlaylist(final Playlist playlist, final String filename) {

        if (null != playlist && null != filename && !"".equals(filename)) {
            // SAVING is set again here because the expand path arrives with status EXPANDED rather
            // than SAVING.
            setStatus(PlaylistManagerStatus.SAVING);


            // The new serializer wraps the playlist to be written and replaces whatever serializer
            // the last load left in the field.
            this.playlistSerializer = new PlaylistSerializer(playlist);
            if (null == this.playlistSerializer) {
                return;
            }

            try {
                this.playlistSerializer.write(this, filename);

                setStatus(PlaylistManagerStatus.SAVED);

                broadcastSaved(filename);
            } catch (IOException e) {
                e.printStackTrace();

                setStatus(PlaylistManagerStatus.ERROR_SAVING);

                broadcastError(filename, null);
            }
        } else {
            setStatus(PlaylistManagerStatus.ERROR_SAVING);

            broadcastError(filename, null);
        }
    }

	private void broadcastSaved(String filename) {
		
		Intent local = new Intent();
		local.setAction("com.mivorio.dev245803.app282511.Radio38721.PlaylistManager.broadcast.PLAYLIST_SAVED");
		local.addCategory(Intent.CATEGORY_DEFAULT);
		local.putExtra("com.mivorio.dev245803.app282511.PlaylistManager.extra.FILENAME", filename);
		sendBroadcast(local);
	}

	/**
	 * commit() writes synchronously, so the new status is stored before the caller's next
	 * broadcast, and a receiver that calls readStatus sees it.
	 */
	private void setStatus(PlaylistManagerStatus newStatus) {
		this.status = newStatus;

		final SharedPreferences prefs = getSharedPreferences("com.mivorio.dev245803.app282511.Radio38721.PlaylistManager", MODE_PRIVATE);
		if (null != prefs) {
			SharedPreferences.Editor editor = prefs.edit();
			
			if (null != editor) {
				editor.putString("STATUS", newStatus.name());
				editor.commit();
			}
		}
	}

	/**
	 * These checks rely on the stored value, which stays at its last state until the next
	 * setStatus, in this instance or a later one.
	 */
	static boolean isExpanding(ContextWrapper context) {
        return PlaylistManagerStatus.EXPANDING == readStatus(context);
    }

	static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistManagerStatus status = readStatus(context);
        return (PlaylistManagerStatus.LOADING == status || PlaylistManagerStatus.EXPANDING == status);
    }

	static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistManagerStatus status = readStatus(context);
        return (PlaylistManagerStatus.SAVING == status || PlaylistManagerStatus.EXPANDING == status);
    }

	/**
	 * The status name comes from the field, so callers set the error status first; filename and id
	 * are added only when non-null, so receivers must allow for either extra being absent.
	 */
	private void broadcastError(String filename, String playlistId) {
		
		Intent local = new Intent();
		local.setAction("com.mivorio.dev245803.app282511.Radio38721.PlaylistManager.broadcast.ERROR");
		local.addCategory(Intent.CATEGORY_DEFAULT);
		local.putExtra("com.mivorio.dev245803.app282511.PlaylistManager.extra.STATUS", status.name());
		if (null != filename) {
			local.putExtra("com.mivorio.dev245803.app282511.PlaylistManager.extra.FILENAME", filename);
		}
		if (null != playlistId) {
			local.putExtra("com.mivorio.dev245803.app282511.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(local);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
        // Except while status is SAVING, a serializer that is still loading or saving is marked
        // CANCELLED; a pending or building builder is cancelled.
        if (PlaylistManagerStatus.SAVING != status && null != this.playlistSerializer && (this.playlistSerializer.isLoading() || this.playlistSerializer.isSaving())) {
            this.playlistSerializer.state = SerializerState.CANCELLED;
        }

        if (null != this.playlistBuilder && (this.playlistBuilder.isPending() || this.playlistBuilder.isBuilding())) {
            this.playlistBuilder.cancel();
        }

		super.onDestroy();
	}

	/**
	 * Runs on the main thread before the intent is queued, which lets CANCEL act while another
	 * intent is being handled on the worker thread; the CANCEL intent is still queued and does
	 * nothing when it reaches onHandleIntent.
	 */
	@Override public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();

			if ("com.mivorio.dev245803.app282511.Radio38721.PlaylistManager.action.CANCEL".equals(action)) {
				mCancelled = true;
                if (null != this.playlistSerializer) {
                    this.playlistSerializer.state = SerializerState.CANCELLED;
                }
                if (null != this.playlistBuilder) {
                    this.playlistBuilder.cancel();
                }
				
				// Stopping leads to onDestroy, which cancels the helpers and ends the worker's
				// message loop, so requests still in the queue are not handled.
				stopSelf();
            }
		}
		
		// The superclass queues the intent for onHandleIntent and returns the restart mode that
		// IntentService selects.
		return super.onStartCommand(intent, flags, startId);
	}
}
