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
 * A playlist manager that loads, expands and saves playlists in the background.
 */
public class Radio38722_PlaylistManager extends IntentService {
  
  /**
   * The action and broadcast names are built from this string, and it also names the preferences
   * file, so changing it changes every name receivers match on and drops the stored status.
   */
  private static final String TAG = "PlaylistManager";

  private static final String THIS_CLASS_NAME = "com.mivorio.dev245803.app282511.Radio38722.PlaylistManager";

  // extras use a prefix without the "Radio38722" part
  private static final String EXTRA_PREFIX = "com.mivorio.dev245803.app282511.PlaylistManager";

  // actions
  public static final String ACTION_CANCEL = THIS_CLASS_NAME + ".action.CANCEL";
  public static final String ACTION_LOAD   = THIS_CLASS_NAME + ".action.LOAD";
  public static final String ACTION_EXPAND = THIS_CLASS_NAME + ".action.EXPAND";
  public static final String ACTION_SAVE   = THIS_CLASS_NAME + ".action.SAVE";

  // broadcast names
  private static final String BROADCAST_PLAYLIST_LOADED  = THIS_CLASS_NAME + ".broadcast.PLAYLIST_LOADED";
  private static final String BROADCAST_PLAYLIST_SAVED   = THIS_CLASS_NAME + ".broadcast.PLAYLIST_SAVED";
  private static final String BROADCAST_PLAYLIST_EXPANDED= THIS_CLASS_NAME + ".broadcast.PLAYLIST_EXPANDED";
  private static final String BROADCAST_ERROR            = THIS_CLASS_NAME + ".broadcast.ERROR";
  private static final String BROADCAST_PLAYLIST_NOT_LOADED = THIS_CLASS_NAME + ".broadcast.PLAYLIST_NOT_LOADED";

  // broadcast extras
  public static final String EXTRA_STATUS    = EXTRA_PREFIX + ".extra.STATUS";
  public static final String EXTRA_PLAYLIST  = EXTRA_PREFIX + ".extra.PLAYLIST";
  public static final String EXTRA_FILENAME  = EXTRA_PREFIX + ".extra.FILENAME";
  public static final String EXTRA_PLAYLIST_ID= EXTRA_PREFIX + ".extra.PLAYLIST_ID";

  private static final String PREFS_NAME     = THIS_CLASS_NAME;

  // properties
  private static final String STATUS_PROP_NAME   = "STATUS";

  /**
   * This is volatile because onStartCommand() and onDestroy() run on the main thread while
   * onHandleIntent() runs on the worker thread.
   */
  private volatile PlaylistManagerStatus status = PlaylistManagerStatus.UNKNOWN;

  public static final int MILLISECS_PER_HOUR  = 60 * 60 * 1000;
  /**
   * 24 × 3,600,000 = 86,400,000, which is well within int range. This is the default maximum age
   * for ACTION_LOAD.
   */
  public static final int MILLISECS_PER_DAY = MILLISECS_PER_HOUR * 24;

  public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + ".extra.MAX_AGE_MILLISECS";

  public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + ".extra.FILES_RES_ID"; 
  public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + ".extra.TITLES_RES_ID"; 
  public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + ".extra.DESCRIPTIONS_RES_ID";
  public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + ".extra.TRACK_TYPES_RES_ID";

  public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + ".extra.SAVE_AFTER_EXPANDING";

  /**
   * This is set only by ACTION_CANCEL and is never reset, so after one cancel every later load or
   * expand handled by this instance reports a cancellation.
   */
  private volatile boolean mCancelled;
  private volatile PlaylistSerializer mPlaylistSerializer;
  private volatile PlaylistBuilder mPlaylistBuilder;

  public Radio38722_PlaylistManager() {
    super("Radio38722_PlaylistManager");
  }
  
  /**
   * Checks to see if the playlist has expired, is missing or corrupt.
   *
   * @param filename the playlist filename.
   * @param maxAgeMillisecs the maximum age in milliseconds.
   * @return a fresh Playlist or <code>null</code> if not found or expired.
   */
  private Playlist loadSavedPlaylist(String filename, long maxAgeMillisecs) {
    
    Playlist savedPlaylist = null;
    

    // This is kept in a field so that ACTION_CANCEL in onStartCommand() and onDestroy() can mark
    // the running load as cancelled.
    mPlaylistSerializer = new PlaylistSerializer();
    if (mPlaylistSerializer != null) {
      try {
        // The clock is read before loading, so time spent reading the file is not counted toward
        // the playlist's age.
        final long now = System.currentTimeMillis();
        mPlaylistSerializer.readHeader(this, filename);

        // A cancelled load returns null without changing the status, so it stays LOADING; a
        // failed one sets ERROR_LOADING.
        if (mPlaylistSerializer.isCancelled() || mPlaylistSerializer.isFailed()) {
          savedPlaylist = null;
          if (mPlaylistSerializer.isFailed()) setStatus(PlaylistManagerStatus.ERROR_LOADING);
        } else {
          final long age = now - mPlaylistSerializer.timestamp;
          // A maxAge of zero or less turns expiry off. A timestamp in the future (negative age)
          // counts as stale. For example, with maxAge 86,400,000 and age 90,000,000, the playlist
          // is rejected as STALE.
          if (maxAgeMillisecs <= 0 || (age >= 0 && age <= maxAgeMillisecs)) {
            savedPlaylist = mPlaylistSerializer.readPlaylist(this);
            
            
            setStatus(PlaylistManagerStatus.FRESH);
          } else {
            setStatus(PlaylistManagerStatus.STALE);
            savedPlaylist = null;
          }
        }
      } catch (FileNotFoundException e) {
        Log.w(TAG, "File not found, VAVAVOOM: " + filename);
        setStatus(PlaylistManagerStatus.NOT_FOUND);
        savedPlaylist = null;
      } catch (IOException e) {
        e.printStackTrace();
        setStatus(PlaylistManagerStatus.ERROR_LOADING);
        savedPlaylist = null;
      }
    }
    return savedPlaylist;
  }
  
  /**
   * Helper to get the Status being accessed via a shared preference.
   * 
   * @param context the Context to get access to preferences.
   * @return the Status or <code>UNKNOWN</code> if it couldn't be determined.
   */
  static PlaylistManagerStatus getStatus(ContextWrapper context) {
    PlaylistManagerStatus status = PlaylistManagerStatus.UNKNOWN;
    final SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    if (prefs != null) {
      if (prefs.contains(STATUS_PROP_NAME)) {
        final String statusName = prefs.getString(STATUS_PROP_NAME, PlaylistManagerStatus.UNKNOWN.name());
        status = PlaylistManagerStatus.valueOf(statusName);
      }
    }
    return status;
  }
  
  /**
   * Save the provided playlist to the specified filename.
   *
   * @param playlist the playlist to be saved.
   * @param filename the name of the file to store it in.
   */
  private void savePlaylist(Playlist playlist, String filename) {

    // A null playlist or a null or empty filename is reported as ERROR_SAVING without touching the
    // serializer.
    if (playlist == null || filename == null || "".equals(filename)) {
      setStatus(PlaylistManagerStatus.ERROR_SAVING);
      broadcastError(filename, null);
      return;
    }
    
    setStatus(PlaylistManagerStatus.SAVING);


    mPlaylistSerializer = new PlaylistSerializer(playlist);
    

    if (mPlaylistSerializer == null) {
      return;
    }
    try {
      mPlaylistSerializer.write(this, filename);
      setStatus(PlaylistManagerStatus.SAVED);
      broadcastSaved(filename);
      return;
    } catch (IOException e) {
      e.printStackTrace();
    }
    setStatus(PlaylistManagerStatus.ERROR_SAVING);
    broadcastError(filename, null);
  }

  /**
   * Broadcast that the playlist has been saved.
   *
   * @param filename the filename that the playlist was saved to.
   */
  private void broadcastSaved(String filename) {
    Intent i = new Intent();
    i.setAction(BROADCAST_PLAYLIST_SAVED);
    i.addCategory(Intent.CATEGORY_DEFAULT);
    i.putExtra(EXTRA_FILENAME, filename);
    sendBroadcast(i);
  }
  
  /**
   * Sets the Status and saves it to a shared preference.
   * 
   * @param status the current Status.
   */
  private void setStatus(PlaylistManagerStatus status) {
    this.status = status;
    final SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    if (prefs != null) {
      final SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putString(STATUS_PROP_NAME, status.name());
        // commit() writes synchronously on the worker thread, so the new status is in place before
        // any broadcast that follows it.
        editor.commit();
      }
    }
  }
  
  /**
   * Broadcast that there has been an error.
   * 
   * @param filename the filename of the playlist, may be <code>null</code>.
   * @param playlistId the ID of the playlist, may be <code>null</code>.
   */
  private void broadcastError(String filename, String playlistId) {
    Intent i = new Intent();
    i.setAction(BROADCAST_ERROR);
    i.addCategory(Intent.CATEGORY_DEFAULT);
    // The status name tells receivers which step failed or was cancelled, for example
    // ERROR_LOADING or CANCELLED_EXPANDING.
    i.putExtra(EXTRA_STATUS, status.name());
    if (filename != null) {
      i.putExtra(EXTRA_FILENAME, filename);
    }
    if (playlistId != null) {
      i.putExtra(EXTRA_PLAYLIST_ID, playlistId);
    }
    sendBroadcast(i);
  }

  /**
   * Is the Playlist Manager expanding a Playlist?
   * 
   * @param context the Context in which to check.
   * @return <code>true</code> if expanding.
   */
  static boolean isExpanding(ContextWrapper context) {
    return Radio38722_PlaylistManager.getStatus(context) == PlaylistManagerStatus.EXPANDING;
  }
  
  /**
   * Is the Playlist Manager either loading or expanding a Playlist?
   * 
   * @param context the Context in which to check.
   * @return <code>true</code> if either loading or expanding.
   */
  static boolean isLoadingOrExpanding(ContextWrapper context) {
    PlaylistManagerStatus currStatus = Radio38722_PlaylistManager.getStatus(context);
    return currStatus == PlaylistManagerStatus.LOADING || currStatus == PlaylistManagerStatus.EXPANDING;
  }

  /**
   * Is the playlist manager either saving or expanding a Playlist?
   * 
   * @param context the Context in which to check.
   * @return <code>true</code> if either saving or expanding.
   */
  static boolean isSavingOrExpanding(ContextWrapper context) {
    PlaylistManagerStatus currStatus = Radio38722_PlaylistManager.getStatus(context);
    return currStatus == PlaylistManagerStatus.SAVING || currStatus == PlaylistManagerStatus.EXPANDING;
  }
  
  @Override
  public void onCreate() {
    super.onCreate();
  }
  
  @Override
  public void onDestroy() {
    // A serializer is left alone while SAVING so the service shutting down does not interrupt a
    // file write. Any other pending or running load is marked cancelled.
    if (status != PlaylistManagerStatus.SAVING && mPlaylistSerializer != null && 
         (mPlaylistSerializer.isLoading() || mPlaylistSerializer.isSaving())) {
      mPlaylistSerializer.state = SerializerState.CANCELLED;
    }
    
    if (mPlaylistBuilder != null && (mPlaylistBuilder.isPending() || mPlaylistBuilder.isBuilding())) {
      mPlaylistBuilder.cancel();
    }
    
    super.onDestroy();
  }
  
  @Override
  protected void onHandleIntent(Intent intent) {
    
    if (intent != null) {
      final String action = intent.getAction();
      
      if (ACTION_LOAD.equals(action)) {
        // LOADING is stored before the work starts, so isLoadingOrExpanding() reflects the job
        // while it runs.
        setStatus(PlaylistManagerStatus.LOADING);
        final String filename = intent.getStringExtra(EXTRA_FILENAME);
        final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, MILLISECS_PER_DAY);
        handleLoading(filename, maxAge);
        
      } else if (ACTION_EXPAND.equals(action)) {
        // The status is set before the extras are checked, so isExpanding() is true for the whole
        // attempt, including early failures.
        setStatus(PlaylistManagerStatus.EXPANDING);
        
        final Playlist playlist = (Playlist)intent.getParcelableExtra(EXTRA_PLAYLIST);
        if (playlist == null) {
          setStatus(PlaylistManagerStatus.ERROR_EXPANDING);
          broadcastError(null, null);
          return;
        }
        final String playlistId = playlist.getId();
        // A missing resource extra leaves the id at 0, and Resources.getStringArray(0) throws
        // NotFoundException.
        final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
        final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
        final int descriptionResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
        final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
        final String filename = intent.getStringExtra(EXTRA_FILENAME);
        // Only an empty filename blocks the save here. A missing (null) filename still reaches
        // savePlaylist(), which then reports ERROR_SAVING.
        final boolean save = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);


        final Playlist expandedPlaylist;
        if (mCancelled == true) {
          setStatus(PlaylistManagerStatus.CANCELLED_EXPANDING);
          broadcastError(null, playlist.getId());
          expandedPlaylist = null;
          return;
        } else if (playlist == null) {
          expandedPlaylist = null;
        } else {
    
          final Resources res = this.getResources();
          if (res == null) {
            expandedPlaylist = null;
          } else {
            
            this.mPlaylistBuilder = new PlaylistBuilder(playlist.getId(), playlist.getActivityClassName());
            
            if (mPlaylistBuilder != null) { 
              final String files[] = res.getStringArray(filesResId);
              final String titles[] = res.getStringArray(titlesResId);
              final String descriptions[] = res.getStringArray(descriptionResId);
              final String trackTypes[] = res.getStringArray(trackTypesResId);
                
              expandedPlaylist = mPlaylistBuilder
                  .setTitle(playlist.getTitle())
                  .setDescription(playlist.getDescription())
                  .setImageUrl(playlist.getImageUrl())
                  .setPlaylistMode(playlist.getPlaylistMode())
                  .addTracks(files, titles, descriptions, trackTypes)
                  .build();
            } else {
              expandedPlaylist = null;
            }
          }
  
        }
        
        // The builder's cancelled flag is checked after build(), because cancel() can arrive from
        // the main thread while the tracks are being built. In that case the built playlist is
        // discarded.
        if (mPlaylistBuilder != null && mPlaylistBuilder.isCancelled()) {
          setStatus(PlaylistManagerStatus.CANCELLED_EXPANDING);
          broadcastError(null, playlistId);
        } else if (expandedPlaylist != null) {
          setStatus(PlaylistManagerStatus.EXPANDED);
          broadcastExpanded(expandedPlaylist);
          
          // Saving only starts after the EXPANDED broadcast, so receivers get the playlist before
          // any saved or error broadcast.
          if (save) {
            savePlaylist(expandedPlaylist, filename);
          }
        } else {
          setStatus(PlaylistManagerStatus.ERROR_EXPANDING);
          broadcastError(null, playlistId);
        }

      } else if (ACTION_CANCEL.equals(action)) {
        // Cancellation is handled in onStartCommand().
      } else if (ACTION_SAVE.equals(action)) {
        setStatus(PlaylistManagerStatus.SAVING);
        final Playlist playlist = (Playlist)intent.getParcelableExtra(EXTRA_PLAYLIST);
        final String filename = intent.getStringExtra(EXTRA_FILENAME);
        savePlaylist(playlist, filename);
        
      }
      
    }
  }
  
  /**
   * Handles loading of a Playlist and broadcasts the outcome.
   * 
   * @param filename the filename of the saved playlist.
   * @param maxAge the maximum age in milliseconds.
   */
  private void handleLoading(String filename, long maxAge) {
    // A missing filename fails before any file access. The broadcast carries the filename as
    // given, which may be null.
    if (filename == null || "".equals(filename)) {
      setStatus(PlaylistManagerStatus.ERROR_LOADING);
      broadcastError(filename, null);
      return;
    }


    final Playlist savedPlaylist = loadSavedPlaylist(filename, maxAge);

    // Cancellation wins over the result, so a playlist that did load is reported as
    // CANCELLED_LOADING instead of being broadcast.
    if (mCancelled || (mPlaylistSerializer != null && mPlaylistSerializer.isCancelled()) || 
        (mPlaylistBuilder != null && mPlaylistBuilder.isCancelled())) {
      
      setStatus(PlaylistManagerStatus.CANCELLED_LOADING);
      broadcastError(filename, null);

    } else if (savedPlaylist != null) {
       broadcastLoaded(savedPlaylist, filename);
    } else {
       broadcastNotLoaded(filename);
    }
  }

  /**
   * If a saved Playlist could be loaded, broadcast its availability.
   *
   * @param savedPlaylist the saved playlist.
   * @param filename the filename of the saved playlist.
   */
  private void broadcastLoaded(Playlist savedPlaylist, String filename) {
    if (savedPlaylist != null) {
      Intent i = new Intent();
      i.setAction(BROADCAST_PLAYLIST_LOADED);
      i.addCategory(Intent.CATEGORY_DEFAULT);
      i.putExtra(EXTRA_PLAYLIST, savedPlaylist);
      i.putExtra(EXTRA_FILENAME, filename);
      sendBroadcast(i);
    }
  }
  
  /**
   * If a saved Playlist could not be loaded, broadcast failure.
   *
   * @param filename the filename of the saved playlist.
   */
  private void broadcastNotLoaded(String filename) {
   
    Intent i = new Intent();
    i.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
    i.addCategory(Intent.CATEGORY_DEFAULT);
    // The status distinguishes NOT_FOUND, STALE and ERROR_LOADING for the same broadcast.
    i.putExtra(EXTRA_STATUS, status.name());
    i.putExtra(EXTRA_FILENAME, filename);
    sendBroadcast(i);
  }
  
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    
    if (intent != null) {
      final String action = intent.getAction();
      
      // Cancellation is handled here because onStartCommand() runs on the main thread at once,
      // while the intent queue would only reach it after the current work finishes.
      if (ACTION_CANCEL.equals(action)) {
        mCancelled = true;
        if (mPlaylistSerializer != null) {
          mPlaylistSerializer.state = SerializerState.CANCELLED;
        }
        if (mPlaylistBuilder != null) {
          mPlaylistBuilder.cancel();
        }
        this.stopSelf();
      }

    }
    // The CANCEL intent is still queued by super, and onHandleIntent() ignores it.
    return super.onStartCommand(intent, flags, startId); 
  }

  /**
   * Broadcast the newly expanded Playlist.
   *
   * @param expandedPlaylist the newly expanded Playlist.
   */
  private void broadcastExpanded(Playlist expandedPlaylist) {
    if (expandedPlaylist != null) {
      Intent i = new Intent();
      i.setAction(BROADCAST_PLAYLIST_EXPANDED);
      i.addCategory(Intent.CATEGORY_DEFAULT);
      i.putExtra(EXTRA_PLAYLIST, expandedPlaylist);
      i.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
      sendBroadcast(i);
    }
  }
  
}
