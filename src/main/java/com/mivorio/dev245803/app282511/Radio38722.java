/*
 * Drives a playlist screen for streamed and stored audio. It builds the playlist from resource
 * arrays, or, when those arrays need expanding, has a playlist-manager service load, expand and
 * save a JSON copy that is announced back by broadcast. List clicks, control buttons and menus
 * become direct calls or intents to a bound audio service and to an audio cache service. onStart
 * binds both services and registers three broadcast receivers, and onStop releases them, so the
 * two calls must stay paired. Track-info, scroll and refresh-spinner state survive recreation
 * through the saved-instance bundle and preferences.
 */
package com.mivorio.dev245803.app282511;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

public class Radio38722 extends SherlockListActivity implements
        View.OnClickListener {

    /**
     * Added to an adapter position to turn it into a playlist index in the list-click and
     * context-menu handlers.
     */
    private int listOffset;
    /**
     * -1 means the theme has not been resolved yet; onCreate replaces it once with
     * ActionBarHelper.getThemeId and later theme calls reuse that value.
     */
    int themeColor = -1;
    /**
     * Playlist shown in the list. It stays null while an expandable playlist is still being loaded
     * by the manager service, so every use checks for null.
     */
    Playlist playlist;
    /**
     * List scroll state saved in onSaveInstanceState, stashed by onRestoreInstanceState and
     * applied once in onResume, which then clears it.
     */
    private Parcelable listState;
    /**
     * Refreshed from PodcastPreferences on every onStart.
     */
    private PlaybackSource playbackSource = PlaybackSource.STREAM;
    /**
     * One toast reused by showToast, so quick mode changes replace the visible text instead of
     * queueing several toasts.
     */
    private Toast statusToast = null;
    private ImageView backgroundImage;
    /**
     * Item whose details are being fetched. It is set before DIALOG_GETTING_TRACK_INFO is shown,
     * read by onPrepareDialog, saved in the bundle, and cleared by resetTrackInfo or onDestroy.
     */
    AudioItem gettingTrackInfo;
    /**
     * Background fetch of track details, kept so onDestroy can cancel it and resetTrackInfo can
     * drop it.
     */
    Cancelable infoTask;
    /**
     * Cancelled and dropped in onStop.
     */
    private Cancelable loadTask;
    AudioCache audioCache;
    /**
     * True when the resource arrays need expanding by the playlist manager. It chooses the load
     * path in onCreate and enables the playlist save in onStop and the reload in onRestart. It is
     * saved in the bundle so a recreated activity keeps it.
     */
    private boolean playlistExpandable;

    /** Main (UI) thread handler */
    private final Handler mainHandler = new Handler();

    // Audio player control buttons
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * onStop drops this reference, so resetProgressDisplay looks the bar up again on demand.
     */
    SeekBar seekBar;

    // Status indicators
    private TextView trackTitleView;
    /**
     * Found lazily by setTimeText; updateNowPlaying also uses it to post positionUpdater, so
     * nothing is scheduled while it is null.
     */
    TextView timeCurrentView;

    // Song information dialog
    boolean showingTrackInfo;
    /**
     * Inflated once by onCreateDialog; onPrepareDialog refills its rows each time the dialog is
     * shown.
     */
    private View trackInfoView;
    /**
     * Vertical scroll of the track-info text. onSaveInstanceState saves it, onCreate restores it,
     * and updateTrackInfoView sets it to 0 for new content.
     */
    int scrollY;
    /**
     * These six strings fill the track-info dialog. A null or empty value hides that row's
     * heading, divider and text. All of them are saved in the bundle and restored in onCreate.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    // Audio service
    AudioService audioService;

    /**
     * Checked by onStop before unbinding the audio service, and by playTrack to decide whether to
     * bind or just refresh the display.
     */
    boolean serviceBound = false;
    /**
     * Stops onStart from issuing a second bindService while an earlier bind is still pending.
     * onStop clears it together with serviceBound so the next start binds again.
     */
    private boolean serviceBindRequested = false;

    boolean cacheServiceBound;
    AudioCacheService audioCacheService;

    /**
     * Periodic blink task, stopped in onStop.
     */
    PeriodicTask progressTimer = new PeriodicTask(new Radio38722BlinkTask(this));
    /**
     * Posted on timeCurrentView one second after each updateNowPlaying call made while audio is
     * playing.
     */
    Runnable positionUpdater = new Radio38722ProgressUpdater(this);
    /**
     * True from onRetainNonConfigurationInstance until the next onPause.
     */
    private boolean retainingInstance;
    /**
     * Remembers a request to show the refresh spinner made before the menu item existed.
     * onCreateOptionsMenu honours it once the item is created, and it is saved across recreation.
     */
    private boolean startProgressWhenReady;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item. It is set when the playlist is
     * expandable.
     */
    private boolean needRefreshAction;
    /**
     * Null until the options menu is built, or when the refresh item was removed; the spinner
     * methods then fall back to startProgressWhenReady.
     */
    private MenuItem refreshItem;
    /**
     * These four flags gate both the context-menu entries and their handlers. With the values set
     * here, only the share entry is offered.
     */
    private boolean canSetRingtone = false;
    private boolean canSetNotificationSound = false;
    private boolean canSetAlarmSound = false;
    private boolean canShare = true;
    /**
     * The ITEM_* values are context-menu group ids that tell the action apart. The menu item id
     * carries the list position, which onContextItemSelected reads back.
     */
    private static final int ITEM_SHARE = 4;
    private static final int ITEM_SET_RINGTONE = 1;
    private static final int ITEM_SET_NOTIFICATION_SOUND = 2;
    private static final int ITEM_SET_ALARM_SOUND = 3;
    private static final int ITEM_TRACK_INFO = 6;
    private static final int ITEM_PLAY = 14;
    private static final int ITEM_PLAY_PRIORITY = 15;
    private static final int ITEM_PAUSE = 16;
    private static final int ITEM_STOP = 17;
    private static final int ITEM_RESET_PROGRESS = 18;
    private static final int ITEM_DOWNLOAD_AND_PLAY = 11;
    private static final int ITEM_DOWNLOAD = 12;
    private static final int ITEM_DELETE = 13;
    private static final int ITEM_DELETE_CACHE = 19;
    /**
     * When false, onCreateOptionsMenu removes the share action instead of wiring up a
     * ShareActionProvider.
     */
    private boolean shareEnabled = false;
    /**
     * Connection handed to bindService for the audio service, and to unbindService in onStop.
     */
    private ServiceConnection audioConnection = new Radio38722AudioServiceConnection(this);
    private Radio38722AudioServiceReceiver audioServiceReceiver;
    /**
     * Connection for the cache service; onStart binds it on every start and onStop unbinds it on
     * every stop.
     */
    private ServiceConnection cacheConnection = new Radio38722CacheServiceConnection(this);
    private Radio38722SetRingtoneReceiver setRingtoneReceiver;
    private Radio38722PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Background colour for the scrim view behind the list rows.
     */
    private static final int FROSTING_COLOR = 0x7f333333;
    /**
     * 24 h × 60 min × 60 s × 1000 ms = 86,400,000 ms, used as the maximum age passed when loading
     * the saved playlist.
     */
    private static final long ONE_DAY = 86400000L;

    boolean timeHidden = false;
    /**
     * Last title given to setTrackTitle. It is saved in the bundle so onCreate can show it again
     * before the service reconnects.
     */
    String statusText;

    /**
     * Reads the shuffle mode persisted under PLAYLIST_MODE in PREFS_FILE, with SEQUENTIAL as the
     * default, and converts it using the enum's valueOf. valueOf throws IllegalArgumentException
     * for a string that names no constant; setPlaylistMode only ever stores PlaylistMode names.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode mode = PlaylistMode.valueOf(getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).getString("PLAYLIST_MODE", "SEQUENTIAL"));

        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getPlaylistMode();
            } else if (audioService != null) {
                mode = audioService.getPlaylistMode();
            } else {
                mode = PlaylistMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * Maps a RingtoneManager type to the label used in setAsRingtone's error toasts. Any type
     * other than ringtone, notification or alarm throws IllegalArgumentException.
     */
    private String describeType(final int type) {
        String description;
        switch(type) {
            case RingtoneManager.TYPE_RINGTONE:
                description = this.getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                description = this.getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                description = this.getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return description;
    }

    /**
     * Asks the playlist-manager service to read the playlist from the JSON file, passing
     * maxAgeMillis as its maximum-age extra. The call returns at once. The outcome comes back
     * through the PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcasts that onStart registers
     * playlistManagerReceiver for.
     */
    private void loadPlaylist(final long maxAgeMillis) {
        // Start a service to load the playlist
        final Intent loadIntent = new Intent("com.mivorio.dev245803.app282511.Radio38722.PlaylistManager.action.LOAD", null,
                this,
                Radio38722_PlaylistManager.class);
        loadIntent.putExtra("com.mivorio.dev245803.app282511.PlaylistManager.extra.FILENAME", "Radio38722_playlist.json");
        loadIntent.putExtra("com.mivorio.dev245803.app282511.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(loadIntent);
    }

    /**
     * Stores the list's first visible row and that row's pixel offset so bindListAdapter can
     * restore the exact scroll. For example, row 12 scrolled 30 px off the top is stored as index
     * 12 and top -30. This uses getPreferences, the activity's own file, which is separate from
     * PREFS_FILE.
     */
    private void savePlaybackState() {
        // Save the current position of the playlist
        int index = this.getListView().getFirstVisiblePosition();
        final View v = this.getListView().getChildAt(0);
        // An empty list has no child view, so the offset falls back to 0.
        final int top = (v == null) ? 0 : v.getTop();

        final SharedPreferences preferences = this.getPreferences(Context.MODE_PRIVATE);
        if (preferences != null) {
            final SharedPreferences.Editor prefsEditor = preferences.edit();
            if (prefsEditor != null) {
                // Save the current position in the list
                prefsEditor.putInt("listIndex", index);
                prefsEditor.putInt("listTop", top);

                // Player state and current track are only written when a playlist exists; the
                // earlier values are otherwise left as they were.
                if (playlist != null) {
                    prefsEditor.putString("playerState", playlist.getPlayerState().name());
                    prefsEditor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                // commit writes synchronously, so the values are on disk before onPause returns.
                prefsEditor.commit();
            }
        }
    }

    /**
     * Creates the adapter the first time, and on later calls swaps the new playlist into the
     * existing adapter, so the ListView keeps one adapter. It then restores the scroll saved by
     * savePlaybackState. Index 0 and top 0 are used when nothing was saved.
     */
    void bindListAdapter(final ListView listView) {
        if (listView != null) {
            // Create a list adapter for this playlist and bind it to the ListActivity
            if (this.getListAdapter() == null) {
                this.setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio38722));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter)this.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // Restore the last saved position
            final SharedPreferences preferences = this.getPreferences(Context.MODE_PRIVATE);
            if (preferences != null) {
                int index = preferences.getInt("listIndex", 0);
                int top = preferences.getInt("listTop", 0);
                this.getListView().setSelectionFromTop(index, top);
            }
        }
    }

    /**
     * Returns whether the given item has a cached copy.
     */
    boolean isCached(final String uri) {
        // False when the cache service is not bound or the uri is null or empty; otherwise it
        // checks whether a file exists at the path the cache service gives for the uri.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * Hands the new playlist to the audio service, keeping the current track and state.
     */
    void syncServicePlaylist(final Playlist newPlaylist) {
        // Does nothing until the audio service is bound and a new playlist exists. When the
        // service has no playlist yet, the new one is handed over as is.
        if (audioService != null && newPlaylist != null) {
            final Playlist playingPlaylist = audioService.getPlaylist();
            if (playingPlaylist != null) {
                // If the service is still playing the activity's current playlist, the selection
                // is left alone and only the player state is copied. Otherwise the new playlist
                // must be compatible with the one playing, or the method returns without handing
                // it over.
                if (!playingPlaylist.matches(playlist)) {
                    if (!playingPlaylist.isCompatible(newPlaylist)) {
                        return;
                    }
                    int index = playingPlaylist.getCurrentIndex();
                    // The playing index is trusted only if the item there is the service's current
                    // item. Otherwise the item is searched for in the new playlist, first as an
                    // item and then by uri. Example: the service plays X, X sits at index 5 of the
                    // new list, so index becomes 5.
                    if (index == -1 || !AudioItem.isSameTrack(playingPlaylist.getItem(index), audioService.getCurrentItem())) {
                        final AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOf(currentItem.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1, or any index out of range, leaves the new playlist's own
                    // selection unchanged.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.selectIndex(index);
                    }
                }
                // Copies the service's state so the list shows the track as playing or paused, not
                // as stopped.
                newPlaylist.setPlayerState(audioService.getState());
            }
            // The playlist is set before prepare so the service prepares the new list.
            audioService.setPlaylist(newPlaylist);
            audioService.prepare();
        }
    }

    /**
     * Resets the seek bar and the elapsed time display.
     */
    void resetProgressDisplay() {
        if (seekBar == null) {
            // onStop drops the cached bar, so it is looked up again here.
            seekBar = (SeekBar) this.findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        // Shown as 0:00 even when the seek bar is absent from the layout.
        setTimeText("0:00");
    }

    /**
     * Sends the playlist manager a template with the same id, expand mode and playlist mode as the
     * static build in onCreate, along with the four resource-array ids. The manager expands the
     * playlist and saves it to the same JSON file that loadPlaylist reads. The refresh spinner
     * shows until hideRefreshProgress is called.
     */
    final void expandPlaylist() {
        // Start a service to expand the playlist
        final Intent expandIntent = new Intent("com.mivorio.dev245803.app282511.Radio38722.PlaylistManager.action.EXPAND", null,
                this,
                Radio38722_PlaylistManager.class);
        final Playlist template = new PlaylistBuilder(this)
                .setId("Radio38722/radio_playlist_282511_245803_38722")
                .setExpandMode(ExpandMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setClassName(Radio38722.this.getClass().getName())
                .build();
        // If the builder gives no template, nothing is sent; the current playlist is rebound so
        // the list still shows something.
        if (template != null) {
            expandIntent.putExtra("com.mivorio.dev245803.app282511.PlaylistManager.extra.PLAYLIST", template);
            expandIntent.putExtra("com.mivorio.dev245803.app282511.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio38722_track_files);
            expandIntent.putExtra("com.mivorio.dev245803.app282511.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio38722_track_titles);
            expandIntent.putExtra("com.mivorio.dev245803.app282511.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio38722_track_descriptions);
            expandIntent.putExtra("com.mivorio.dev245803.app282511.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio38722_track_types);
            expandIntent.putExtra("com.mivorio.dev245803.app282511.PlaylistManager.extra.FILENAME", "Radio38722_playlist.json");
            expandIntent.putExtra("com.mivorio.dev245803.app282511.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(expandIntent);

            // Show the refresh progress indicator
            showRefreshProgress();
        } else {
            Toast.makeText(this, "Unable to expand playlist.", Toast.LENGTH_LONG).show();
            bindListAdapter(this.getListView());
        }
    }

    /**
     * Passes the activity's current playlist to the manager to write to the JSON file. onStop
     * calls this only when no save or expansion is already running.
     */
    final void savePlaylist() {
        // Start a service to save the playlist
        final Intent saveIntent = new Intent("com.mivorio.dev245803.app282511.Radio38722.PlaylistManager.action.SAVE", null,
                this,
                Radio38722_PlaylistManager.class);
        saveIntent.putExtra("com.mivorio.dev245803.app282511.PlaylistManager.extra.FILENAME", "Radio38722_playlist.json");
        saveIntent.putExtra("com.mivorio.dev245803.app282511.PlaylistManager.extra.PLAYLIST", playlist);
        startService(saveIntent);
    }

    /** {@inheritDoc} */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /** {@inheritDoc} */
    @Override
    public void onBackPressed() {
        // The hook runs before super because super.onBackPressed can finish the activity.
        ActivityHooks.onBack(this);
        super.onBackPressed();
    }

    /** {@inheritDoc} */
    @Override
    public void onClick(final View view) {
        // Handle button clicks
        if (view != null) {
            // Each branch acts on the id of the clicked control; views with other ids are ignored.
            final int id = view.getId();
            final Intent playIntent;
            final BaseAdapter listAdapter;
            if (id == R.id.play) {
                if (audioService != null) {
                    // The activity's playlist is handed to the service and prepared before the
                    // play intent, so play targets this list. Its current index is the track to
                    // start, or 0 when there is no playlist.
                    audioService.setPlaylist(playlist);
                    audioService.prepare();
                    playIntent = new Intent(audioService.getPlayAction()).setPackage(getPackageName());
                    playIntent.putExtra("com.mivorio.dev245803.app282511.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    playIntent.putExtra("com.mivorio.dev245803.app282511.extra.PLAYER_TYPE", 3);
                    startService(playIntent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    playIntent = new Intent(audioService.getPauseAction()).setPackage(getPackageName());
                    startService(playIntent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    playIntent = new Intent(audioService.getStopAction()).setPackage(getPackageName());
                    startService(playIntent);
                }
            } else if (id == R.id.prev) {
                // When the service holds a compatible playlist, rewinding is left to the service.
                // Otherwise only the local selection moves back and the rows are redrawn to show
                // it.
                if (isPlaylistPlaying()) {
                    playIntent = new Intent(audioService.getRewindAction()).setPackage(getPackageName());
                    startService(playIntent);
                } else {
                    if (playlist != null) {
                        playlist.previous();
                        listAdapter = (BaseAdapter)this.getListAdapter();
                        if (listAdapter != null) {
                            listAdapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                // Same split as prev: skip through the service when it plays this list, otherwise
                // advance the local selection manually.
                if (isPlaylistPlaying()) {
                    playIntent = new Intent(audioService.getSkipAction()).setPackage(getPackageName());
                    startService(playIntent);
                } else {
                    if (playlist != null) {
                        playlist.advance(AdvanceMode.MANUAL);
                        listAdapter = (BaseAdapter) this.getListAdapter();
                        if (listAdapter != null) {
                            listAdapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Toggles between the two modes, using the persisted mode as the current one.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Repeat cycles OFF → ONE_TRACK → ALL_TRACKS → OFF. With no playlist the mode
                // counts as OFF, so the first tap asks for ONE_TRACK.
                switch (playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, "Repeating current song.");
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, "Repeating all songs.");
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, "Repeat is off.");
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public boolean onContextItemSelected(final android.view.MenuItem item) {
        boolean handled = false;
        // Handle context menu item selection
        int position = item.getItemId();
        // An id of -1 carries no row, so the selection goes straight to super.
        if (position != -1) {
            handled = true;
            // Converts the row to a playlist index, in the same way as onCreateContextMenu and
            // onListItemClick.
            position += listOffset;
            AudioItem audioItem;
            Intent intent;
            switch (item.getGroupId()) {
                case ITEM_SET_RINGTONE:
                    if (canSetRingtone) {
                        setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case ITEM_SET_NOTIFICATION_SOUND:
                    if (canSetNotificationSound) {
                        setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case ITEM_SET_ALARM_SOUND:
                    if (canSetAlarmSound) {
                        setAsRingtone(position, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case ITEM_SHARE:
                    if (canShare) {
                        Toast toast;
                        if (playlist != null) {
                            audioItem = playlist.getItem(position);
                            if (audioItem != null) {
                                // Share the selected track
                                String prompt = buildNowPlayingText(audioItem);
                                // An empty text means the item has neither title nor uri, so a
                                // generic "listening to" line with the app title is shared
                                // instead.
                                if (prompt.length() == 0) {
                                    String appName = ActionBarHelper.getThemeTitle(this, themeColor);
                                    prompt = getString(R.string.listening_to) + " " + appName;
                                }

                                final Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, prompt);
                                intent = shareIntent;
                            } else {
                                toast = Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG);
                                toast.show();
                                intent = null;
                            }
                        } else {
                            toast = Toast.makeText(this, R.string.error_no_attached_playlist, Toast.LENGTH_LONG);
                            toast.show();
                            intent = null;
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                case ITEM_TRACK_INFO:
                    if (playlist != null) {
                        audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            // Only records the item. showDialog then runs onPrepareDialog, which
                            // starts the background fetch for it.
                            gettingTrackInfo = audioItem;
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                    break;
                case ITEM_DOWNLOAD_AND_PLAY:
                    if (playlist != null) {
                        audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            // Only downloadable items that are not live streams are queued. With
                            // the cache service bound it is called directly; otherwise an intent
                            // starts it. The third argument true matches the AUTOPLAY extra of the
                            // intent path.
                            if (audioItem.isDownloadable()) {
                                if (!audioItem.getSource().isStream()) {
                                    if (audioCacheService != null)  {
                                        // Add the item to the cache service's queue
                                        audioCacheService.download(audioItem.getUri(), false, true);
                                    } else {
                                        // Launch an intent to add the item to the cache service's queue
                                        final Intent downloadIntent = new Intent("com.mivorio.dev245803.app282511.AudioCache.action.DOWNLOAD").setPackage(getPackageName());
                                        downloadIntent.putExtra("com.mivorio.dev245803.app282511.extra.FROM_URI",
                                                audioItem.getUri());
                                        downloadIntent.putExtra("com.mivorio.dev245803.app282511.extra.AUTOPLAY", true);
                                        startService(downloadIntent);
                                    }
                                }
                            }
                        }
                    }
                    break;
                case ITEM_DOWNLOAD:
                    if (playlist != null) {
                        audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            // Same as download-and-play, except AUTOPLAY is false, so the file is
                            // only cached.
                            if (audioItem.isDownloadable()) {
                                if (!audioItem.getSource().isStream()) {
                                    if (audioCacheService != null)  {
                                        // Add item to the cache service's queue
                                        audioCacheService.download(audioItem.getUri(), false, false);
                                    } else {
                                        // Launch an intent to add the item to the cache service's queue
                                        final Intent downloadIntent = new Intent("com.mivorio.dev245803.app282511.AudioCache.action.DOWNLOAD").setPackage(getPackageName());
                                        downloadIntent.putExtra("com.mivorio.dev245803.app282511.extra.FROM_URI",
                                                audioItem.getUri());
                                        downloadIntent.putExtra("com.mivorio.dev245803.app282511.extra.AUTOPLAY", false);
                                        startService(downloadIntent);
                                    }
                                }
                            }
                        }
                    }
                    break;
                case ITEM_DELETE:
                    // Cancelling needs a bound cache service; unlike download there is no intent
                    // fallback, so nothing happens while it is unbound.
                    if (playlist != null && audioCacheService != null) {
                        audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            // Remove item from cache service's queue
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                // Both play actions take the same path through playTrack.
                case ITEM_PLAY:
                    playTrack(position);
                    break;
                case ITEM_PLAY_PRIORITY:
                    playTrack(position);
                    break;
                case ITEM_PAUSE:
                    if (audioService != null) {
                        if (playlist != null) {
                            // Pausing applies only when the service holds a compatible playlist
                            // and the row is its current track; otherwise the action does nothing.
                            if (playlist.isCompatible(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                                audioService.prepare();
                                audioService.setAutoPlay(false);
                                final Intent pauseIntent = new Intent(audioService.getPauseAction()).setPackage(getPackageName());
                                startService(pauseIntent);
                            }
                        }
                    }
                    break;
                case ITEM_STOP:
                    if (audioService != null) {
                        if (playlist != null) {
                            // Same guard as pause: only the current track of a compatible playlist
                            // can be stopped from here.
                            if (playlist.isCompatible(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                                audioService.prepare();
                                audioService.setAutoPlay(false);
                                final Intent stopIntent = new Intent(audioService.getStopAction()).setPackage(getPackageName());
                                startService(stopIntent);
                            }
                        }
                    }
                    break;
                case ITEM_RESET_PROGRESS:
                    if (audioService != null) {
                        if (playlist != null) {
                            boolean updateListAdapter;
                            // For the track the service is on, pending work is also cleared before
                            // the saved progress drops to 0. For any other row only the cached
                            // progress is reset, which needs the cache service. The rows are
                            // redrawn only if something changed.
                            if (playlist.isCompatible(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                                audioService.prepare();
                                audioService.setAutoPlay(false);

                                audioService.clearPending();
                                if (audioCacheService != null) {
                                    audioCacheService.setProgress(playlist.getUri(position), 0);
                                }
                                updateListAdapter = true;
                            } else {
                                if (audioCacheService != null) {
                                    audioCacheService.setProgress(playlist.getUri(position), 0);
                                    updateListAdapter = true;
                                } else {
                                    updateListAdapter = false;
                                }
                            }
                            if (updateListAdapter) {
                                BaseAdapter adapter = (BaseAdapter)getListAdapter();
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                    break;
                case ITEM_DELETE_CACHE:
                    if (playlist != null) {
                        // Clear the cache of the selected item
                        audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            // Deletes directly through the bound cache service, or through a
                            // DELETE intent when it is not bound.
                            if (audioCacheService != null)  {
                                // Delete the cached copy of the item
                                audioCacheService.deleteItem(audioItem.getUri());
                            } else {
                                // Launch an intent to delete the cached copy of the item
                                final Intent downloadIntent = new Intent("com.mivorio.dev245803.app282511.AudioCache.action.DELETE").setPackage(getPackageName());
                                downloadIntent.putExtra("com.mivorio.dev245803.app282511.extra.FROM_URI",
                                        audioItem.getUri());
                                startService(downloadIntent);
                            }
                        }
                    }
                    break;
                default:
                    // Unknown groups are reported as unhandled so super can process them.
                    handled = false;
                    break;
            }
        }
        return handled ? true : super.onContextItemSelected(item);
    }

    /** {@inheritDoc} */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.audio_list);

        // Puts the radio control bar into the stub. -1 is View.NO_ID, so the inflated view keeps
        // the id from its own layout.
        final ViewStub controlsHolder = (ViewStub)this.findViewById(R.id.music_controls);
        if (controlsHolder != null) {
            controlsHolder.setLayoutResource(R.layout.radio_controls);
            controlsHolder.setInflatedId(-1);
            View controlsView = controlsHolder.inflate();
            if (controlsView == null) {
                controlsHolder.setVisibility(View.GONE);
            }
        }

        // Set up a listener for the play button of the (optional) control bar
        if (playButton == null) {
            // Each control routes its clicks to onClick. A layout without the button is tolerated.
            playButton = (ImageButton) this.findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) this.findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        if (stopButton == null) {
            stopButton = (ImageButton) this.findViewById(R.id.stop);
        }
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }

        // The theme is resolved only once per instance.
        if (themeColor == -1) {
            themeColor = ActionBarHelper.getThemeId(this);
        }

        final ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setHomeEnabled(actionBar, false);
            ActionBarHelper.applyTheme(actionBar, themeColor);
        }

        // Make the list view accept long presses and bind to its data
        final ListView listView = this.getListView();

        // Lets long presses on rows open the menu built by onCreateContextMenu.
        this.registerForContextMenu(listView);

        backgroundImage = (ImageView) this.findViewById(R.id.background_image);
        if (backgroundImage != null) {
            backgroundImage.setImageResource(R.drawable.radio38722_background_image);
        }

        // Set up the semi-transparent scrim behind the list items
        final View scrim = this.findViewById(R.id.background_frosting);
        if (scrim != null) {
            scrim.setBackgroundColor(FROSTING_COLOR);
        }

        // Retrieve the state of any open dialogs, etc.
        boolean haveStateInfo = false;
        // Restores the track-info dialog, the title text and the spinner and refresh flags after
        // recreation.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean(PKEY_SHOWING_TRACK_INFO);
            gettingTrackInfo = (AudioItem) savedInstanceState.getParcelable(PKEY_GETTING_TRACK_INFO);
            // A saved item means a details fetch was in progress when the activity went away.
            if (gettingTrackInfo != null) {
                haveStateInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString(PKEY_TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(PKEY_TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(PKEY_TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(PKEY_TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(PKEY_TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState.getString(PKEY_TRACK_INFO_DESCRIPTION);

            scrollY = savedInstanceState.getInt(PKEY_TRACK_INFO_SCROLL_Y, 0);
            statusText = savedInstanceState.getString(PKEY_STATUS_TEXT);
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            startProgressWhenReady = savedInstanceState.getBoolean(PKEY_START_PROGRESS_WHEN_READY);
            needRefreshAction = savedInstanceState.getBoolean(PKEY_NEED_REFRESH_ACTION);
            playlistExpandable = savedInstanceState.getBoolean(PKEY_PLAYLIST_IS_EXPANDABLE);
        }

        // Load the playlist for this application
        if (!Radio38722_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = (Playlist.needsExpansion(this, R.array.Radio38722_track_types, R.array.Radio38722_track_files));
            if (playlistExpandable) {
                // Load the saved playlist
                needRefreshAction = true;

                // When a track-info dialog or fetch is being restored, the maximum age passed is 0
                // instead of one day (86,400,000 ms).
                loadPlaylist(showingTrackInfo || haveStateInfo ? 0 : ONE_DAY);
            } else {
                // Arrays that need no expansion become the playlist directly, and the list is
                // bound at once.
                playlist = new PlaylistBuilder(this)
                        .setId("Radio38722/radio_playlist_282511_245803_38722")
                                // Build the playlist from static resources
                        .setResources(this, R.array.Radio38722_track_files,
                                R.array.Radio38722_track_titles,
                                R.array.Radio38722_track_descriptions,
                                R.array.Radio38722_track_types)
                        .setExpandMode(ExpandMode.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setClassName(Radio38722.this.getClass().getName())
                        .build();

                // Create a list adapter for the playlist and bind it to the list view
                bindListAdapter(listView);
            }
        } else {
            // Only a first launch recomputes expandability; a recreated activity keeps the flags
            // restored from the bundle.
            if (savedInstanceState == null) {
                // Playlist has just been launched for first time
                // See if it is expandable
                playlistExpandable = (Playlist.needsExpansion(this, R.array.Radio38722_track_types, R.array.Radio38722_track_files));
                needRefreshAction = playlistExpandable;
            }
            // Shows the spinner again if an expansion is still running, for example after a
            // rotation.
            if (Radio38722_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Ensure that volume slider controls the music stream
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityHooks.onCreate(this);

        // Analytics tracking starts once the activity is set up.
        AnalyticsTracker.startTracking(this);
    }

    /** {@inheritDoc} */
    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View v,
            final ContextMenu.ContextMenuInfo menuInfo) {
        // Only rows that map to a valid playlist index get entries. The adapter position is used
        // as the item id so onContextItemSelected can recover the row. An item that cannot be
        // fetched gets the generic title and no track-info entry.
        super.onCreateContextMenu(menu, v, menuInfo);
        // Create a context menu popup window
        final AdapterView.AdapterContextMenuInfo info =
                (AdapterView.AdapterContextMenuInfo)menuInfo;
        final int index = info.position + listOffset;
        final boolean inPlaylist = (playlist != null && playlist.isValidIndex(index));
        if (inPlaylist) {
            final AudioItem audioItem = playlist.getItem(index);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
                menu.add(ITEM_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (canSetRingtone) {
                menu.add(ITEM_SET_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (canSetNotificationSound) {
                menu.add(ITEM_SET_NOTIFICATION_SOUND, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (canSetAlarmSound) {
                menu.add(ITEM_SET_ALARM_SOUND, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (canShare) {
                menu.add(ITEM_SHARE, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    protected Dialog onCreateDialog(final int id) {
        // Builds each managed dialog the first time its id is shown; onPrepareDialog fills it
        // before every showing.
        final Dialog dialog;
        final LayoutInflater inflater;
        final ProgressDialog progressDialog;
        switch (id) {
            case DIALOG_ABOUT:
                dialog = AboutDialog.createAboutDialog(this);
                break;
            case DIALOG_TRACK_INFO:
                inflater = LayoutInflater.from(this);
                // Inflated without a parent because the AlertDialog hosts the view. The reference
                // is kept so onPrepareDialog and onSaveInstanceState can reach its rows.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        // Display the track information dialog
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(R.string.ok, new Radio38722TrackInfoOkListener(this))
                        .setOnCancelListener(new Radio38722TrackInfoCancelListener(this))
                        .create();
                break;
            case DIALOG_GETTING_TRACK_INFO:
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling the progress dialog goes to a listener that receives this activity.
                progressDialog.setOnCancelListener(new Radio38722ProgressCancelListener(this));
                dialog = progressDialog;
                break;
            default:
                // Unknown ids fall through to the platform.
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /** {@inheritDoc} */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Create the options menu (or action bar buttons)
        final MenuInflater menuInflater = this.getSupportMenuInflater();
        // The radio menu is inflated first, then the share and refresh items are kept or removed,
        // and the default menu is appended after them.
        menuInflater.inflate(R.menu.radio_list_options_menu, menu);

        if (shareEnabled) {
            final MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                // The provider records share choices in SHARE_HISTORY_XML and is given the intent
                // from buildShareIntent at menu creation.
                final ShareActionProvider shareActionProvider = (ShareActionProvider)shareItem.getActionProvider();
                shareActionProvider.setShareHistoryFileName(SHARE_HISTORY_XML);
                shareActionProvider.setShareIntent(buildShareIntent());
            }
        } else {
            // Remove the share action button
            menu.removeItem(R.id.share);
        }

        menuInflater.inflate(R.menu.default_options_menu, menu);

        if (needRefreshAction) {
            // Once the refresh item exists, a spinner request made earlier can be applied.
            refreshItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                showRefreshProgress();
            }
        } else {
            refreshItem = null;

            // Remove the refresh action button
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Shows the spinner on the refresh item if it exists. Otherwise it sets startProgressWhenReady
     * so onCreateOptionsMenu shows it later, which covers refreshes started before the menu is
     * built.
     */
    private void showRefreshProgress() {
        // Show the playlist in progress
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    /** The pending track-info request is over. */
    final void resetTrackInfo() {
        infoTask = null;
        gettingTrackInfo = null;
    }

    /** New track info opens scrolled to its top. */
    final void updateTrackInfoView() {
        scrollY = 0;
    }

    /**
     * Clears the spinner and any pending request for one, so a later menu rebuild does not show it
     * again.
     */
    final void hideRefreshProgress() {
        // Hide the playlist in progress
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        startProgressWhenReady = false;
    }

    /** {@inheritDoc} */
    @Override
    protected void onDestroy() {
        // Cancels the details fetch and drops the references to the service and the pending item.
        // The background image's drawables are cleared so the destroyed activity no longer holds
        // them.
        ActivityHooks.onDestroy(this);
        super.onDestroy();
        final AudioService svc = audioService;
        if (infoTask != null) {
            // Cancel any in-progress task responsible for getting details
            infoTask.cancel(true);
            infoTask = null;
        }
        gettingTrackInfo = null;

        audioService = null;

        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void onListItemClick(final ListView listView, final View view, final int position,
            final long id) {
        // Clicking on the list item triggers playback
        int index = listOffset + position;
        if (index >= 0) {
            playTrack(index);
        }
        super.onListItemClick(listView, view, position, id);
    }

    /** {@inheritDoc} */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Handle item selection
        boolean handled = true;
        final Intent intent;

        switch (item.getItemId()) {
            case R.id.stop:
                // Stop playlist
                if (audioService != null) {
                    intent = new Intent(audioService.getStopAction()).setPackage(getPackageName());
                    startService(intent);
                }
                break;
            case R.id.refresh:
                // Starts a service to expand the list
                savePlaybackState();
                expandPlaylist();
                break;
            case R.id.share:
                // Share button clicked
                startActivity(buildShareIntent());
                break;
            // handled stays false for the shuffle items, so after the mode is set they still go on
            // to ActionBarHelper and super.
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                handled = false;
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                handled = false;
                break;
            case R.id.repeat_mode_off:
                // Repeat changes need a playlist; without one the item is passed on as unhandled.
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                } else {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                } else {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                } else {
                    handled = false;
                }
                break;
            case R.id.goto_current_track:
                if (playlist != null) {
                    final AudioService svc = audioService;
                }
                Toast.makeText(this,
                        R.string.no_current_track_available,
                        Toast.LENGTH_LONG).show();
                break;
            default:
                handled = false;
                break;
        }

        // Handle user custom options
        return handled || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
    }

    /** {@inheritDoc} */
    @Override
    protected void onPause() {
        // Timers are paused and the list position is saved on every pause, so a later onCreate or
        // rebind can restore the scroll.
        ActivityHooks.pauseTimers();
        ActivityHooks.onPause(this);
        super.onPause();

        // Save the current list position
        savePlaybackState();

        // Cleared here so the flag only covers the stretch between retaining an instance and the
        // next pause.
        retainingInstance = false;
    }

    /** {@inheritDoc} */
    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // For the info dialog, each field drives three views at once: heading, divider line and
        // text. They are shown when the value is non-empty and hidden otherwise, so missing
        // details leave no blank rows.
        if (id == Radio38722.DIALOG_TRACK_INFO) {
            if (this.showingTrackInfo && trackInfoView != null) {
                TextView tv;
                View headingView;
                View lineView;
                tv = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (tv != null) {
                    // A missing title shows the no_title string instead of an empty label.
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        tv.setText(trackInfoTitle);
                    } else {
                        tv.setText(getString(R.string.no_title));
                    }
                }
                headingView = trackInfoView.findViewById(R.id.artist_heading);
                lineView = trackInfoView.findViewById(R.id.artist_line);
                tv = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoArtist);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }
                headingView = trackInfoView.findViewById(R.id.album_heading);
                lineView = trackInfoView.findViewById(R.id.album_line);
                tv = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoAlbum);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }

                headingView = trackInfoView.findViewById(R.id.year_heading);
                lineView = trackInfoView.findViewById(R.id.year_line);
                tv = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoYear);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }

                headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                lineView = trackInfoView.findViewById(R.id.shoutcast_line);
                tv = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoShoutcast);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }

                headingView = trackInfoView.findViewById(R.id.description_heading);
                lineView = trackInfoView.findViewById(R.id.description_line);
                tv = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoDescription);
                        tv.setVisibility(View.VISIBLE);
                        // The description is the last row, and the scroll runnable is posted so it
                        // runs after the text set above has been laid out.
                        final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new Radio38722TrackInfoScrollRunnable(this, scrollView));
                        }
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == Radio38722.DIALOG_GETTING_TRACK_INFO) {
            // Retrieve information about the audio item in a background task
            final AudioItem item = gettingTrackInfo;
            if (item != null) {
                if (item.getSource().isStream()) {
                    // Get the shoutcast info from the stream
                    gettingTrackInfo = item;
                    final Radio38722StatusCallback statusHandler = new Radio38722StatusCallback(this, item);
                    StatusLoadTask loadTask = new StatusLoadTask(statusHandler);
                    this.infoTask = loadTask;
                    loadTask.execute(item.getUri());
                } else {
                    gettingTrackInfo = item;
                    final Radio38722TrackInfoCallback trackInfoHandler = new Radio38722TrackInfoCallback(this, item);
                    if (item.isAsset()) {
                        // Build an asset loader
                        final AssetLoadTask loadTask = new AssetLoadTask(trackInfoHandler);
                        this.infoTask = loadTask;
                        try {
                            String uri = item.getUri();
                            // Asset paths are prefixed with the playlist folder, or with
                            // "Radio38722" when there is no playlist. For example, folder
                            // "Radio38722" and uri "a.mp3" open "Radio38722/a.mp3", while a null
                            // or empty folder keeps the uri unchanged.
                            final String folder = playlist != null ? playlist.getFolder() : "Radio38722";
                            if (folder != null && !"".equals(folder)) {
                                uri = folder + "/" + uri;
                            }
                            final AssetFileDescriptor descriptor = getAssets().openFd(uri);
                            loadTask.execute(descriptor);
                        } catch (IOException e) {
                            e.printStackTrace();
                            this.infoTask = null;
                            gettingTrackInfo = null;
                            if (mainHandler != null) {
                                mainHandler.post(new Radio38722TrackInfoDisplayRunnable(this, item));
                            }
                        }
                    } else {
                        // Build a loader for local and file based resources
                        final TrackLoader loadTask = new TrackLoader(trackInfoHandler);
                        this.infoTask = loadTask;
                        loadTask.execute(item.getUri());
                    }
                }
            } else {
                // Tried to get info for an item that wasn't there anymore
                if (mainHandler != null) {
                    mainHandler.post(new Radio38722TrackInfoErrorRunnable(this));
                }
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {

        return super.onPrepareOptionsMenu(menu);
    }

    /** {@inheritDoc} */
    @Override
    protected void onRestart() {
        super.onRestart();
        // Only an expandable playlist reacts to a restart. An EXPANDED status triggers a new
        // expansion, a SAVED status reloads the saved copy with a one-day maximum age, and any
        // other status does nothing.
        if (playlistExpandable) {
            ActivityHooks.onRestart();

            final PlaylistManagerStatus status = Radio38722_PlaylistManager.getStatus(this);
            if (status == PlaylistManagerStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistManagerStatus.SAVED) {
                loadPlaylist(ONE_DAY);
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Kept rather than applied now; onResume applies it to the list once and then clears it.
        listState = savedInstanceState.getParcelable(PKEY_LIST_STATE);
    }

    /** {@inheritDoc} */
    @Override
    protected void onResume() {
        super.onResume();

        if (listState != null) {
            this.getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityHooks.onResume(this);
    }

    /** {@inheritDoc} */
    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks that the activity is being recreated for a configuration change.
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    /** {@inheritDoc} */
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the list's scroll state under PKEY_LIST_STATE for onRestoreInstanceState.
        listState = this.getListView().onSaveInstanceState();
        outState.putParcelable(PKEY_LIST_STATE, listState);

        // Written only when a fetch is pending, so onCreate reads null, and does not count it as
        // restored state, otherwise.
        if (gettingTrackInfo != null) {
            outState.putParcelable(PKEY_GETTING_TRACK_INFO, gettingTrackInfo);
        }
        outState.putBoolean(PKEY_SHOWING_TRACK_INFO, showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            final View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                // Reads the dialog's live scroll offset so the reopened dialog can return to it.
                scrollY = scrollView.getScrollY();
                outState.putInt(PKEY_TRACK_INFO_SCROLL_Y, scrollY);
            }
        }
        outState.putString(PKEY_TRACK_INFO_TITLE, trackInfoTitle);
        outState.putString(PKEY_TRACK_INFO_ALBUM, trackInfoAlbum);
        outState.putString(PKEY_TRACK_INFO_ARTIST, trackInfoArtist);
        outState.putString(PKEY_TRACK_INFO_YEAR, trackInfoYear);
        outState.putString(PKEY_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        outState.putString(PKEY_TRACK_INFO_DESCRIPTION, trackInfoDescription);
        // The spinner, refresh and expandability flags are saved so a recreated activity keeps its
        // menu and load behaviour.
        outState.putBoolean(PKEY_START_PROGRESS_WHEN_READY, startProgressWhenReady);
        outState.putBoolean(PKEY_NEED_REFRESH_ACTION, needRefreshAction);
        outState.putBoolean(PKEY_PLAYLIST_IS_EXPANDABLE, playlistExpandable);
        outState.putString(PKEY_STATUS_TEXT, statusText);
    }

    /** {@inheritDoc} */
    @Override
    protected void onStart() {
        super.onStart();
        
        ActivityHooks.onStart(this);

        final ActionBar actionBar = this.getSupportActionBar();
        ActionBarHelper.applyTheme(actionBar, themeColor);

        // Re-read on every start so preference changes made elsewhere take effect.
        playbackSource = PodcastPreferences.getPlaybackSource(this);
        // Binds the audio service once per start cycle. serviceBindRequested stops a second bind
        // while the first connection is still pending.
        if (!serviceBound) {
            if (!serviceBindRequested) {
                serviceBindRequested = true;

                // Bind to the audio service
                final Intent audioIntent = new Intent("com.mivorio.dev245803.app282511.audio.action.START").setPackage(getPackageName());
                // The player type extra carries the same value as the play intent sent from
                // onClick.
                audioIntent.putExtra("com.mivorio.dev245803.app282511.extra.PLAYER_TYPE", 3);
                this.bindService(audioIntent, audioConnection, BIND_AUTO_CREATE);
            }
        }
        // The cache service is bound on every start, matching the unconditional unbind in onStop.
        bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);

        // Each receiver is created only when null; onStop unregisters and nulls it, so each start
        // registers exactly one fresh instance.
        if (audioServiceReceiver == null) {
            final IntentFilter audioServiceFilter =
                    new IntentFilter("com.mivorio.dev245803.app282511.broadcast.STATE_CHANGED");
            audioServiceFilter.addAction("com.mivorio.dev245803.app282511.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioServiceFilter.addAction("com.mivorio.dev245803.app282511.broadcast.POSITION_CHANGED");
            audioServiceFilter.addAction("com.mivorio.dev245803.app282511.broadcast.TRACK_CHANGED");
            audioServiceFilter.addAction("com.mivorio.dev245803.app282511.broadcast.ERROR");
            audioServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio38722AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, audioServiceFilter);
            }
        }

        // Receives the SetRingtoneService result or error broadcasts started by setAsRingtone.
        if (setRingtoneReceiver == null) {
            // Create and register for service messages
            final IntentFilter ringtoneFilter =
                    new IntentFilter("com.mivorio.dev245803.app282511.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.mivorio.dev245803.app282511.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Radio38722SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                this.registerReceiver(setRingtoneReceiver, ringtoneFilter);
            }
        }

        // Receives the loaded, not-loaded, saved, expanded and error broadcasts for the requests
        // this activity sends to the playlist manager.
        if (playlistManagerReceiver == null) {
            // Create and register for service messages
            final IntentFilter playlistManagerFilter =
                    new IntentFilter("com.mivorio.dev245803.app282511.Radio38722.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistManagerFilter.addAction("com.mivorio.dev245803.app282511.Radio38722.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistManagerFilter.addAction("com.mivorio.dev245803.app282511.Radio38722.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistManagerFilter.addAction("com.mivorio.dev245803.app282511.Radio38722.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistManagerFilter.addAction("com.mivorio.dev245803.app282511.Radio38722.PlaylistManager.broadcast.ERROR");
            playlistManagerFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio38722PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, playlistManagerFilter);
            }
        }

        // The service may not be started right away,
        // so reflect initial state if the service is not running
        updateNowPlaying();
    }

    /** {@inheritDoc} */
    @Override
    protected void onStop() {
        super.onStop();
        // Saves an expandable playlist on stop, but not while the manager is already saving or
        // expanding, so two writes to the JSON file do not overlap.
        if (playlistExpandable && !Radio38722_PlaylistManager.isSavingOrExpanding(this)) {
            // Save the currently expanded playlist
            savePlaylist();
        }

        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        // Unbinds only an established connection, and clears both flags so the next onStart binds
        // again.
        if (serviceBound) {
            unbindService(audioConnection);
            serviceBound = false;
            serviceBindRequested = false;
        }
        // Paired with the bindService call for the cache service in onStart.
        unbindService(cacheConnection);
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // The blink stops with the screen; the service connection starts it again while paused.
        progressTimer.stop();
        // Leaves the time view visible after the timer stops.
        if (timeCurrentView != null) timeCurrentView.setVisibility(View.VISIBLE);
        // Dropped views are looked up again on demand; updateNowPlaying refreshes the title when
        // trackTitleView is null.
        trackTitleView = null;
        seekBar = null;

        // The menu item may not survive the stop, so the spinner and any pending request for it
        // are cleared.
        hideRefreshProgress();

        ActivityHooks.onStop();
    }

    /** {@inheritDoc} */
    @Override
    protected void onUserLeaveHint() {
        final AudioService svc = audioService;
    }

    /**
     * Reflect a new playlist mode.
     *
     * @param playlistMode The new playlist mode.
     */
    private void setPlaylistMode(final PlaylistMode playlistMode, final String message) {
        // Save new playlist mode
        if (playlist != null) {
            // The mode goes to the activity's playlist, to the service's playlist, and to
            // PLAYLIST_MODE in PREFS_FILE, which getPlaylistMode reads back. A null or empty
            // message, as sent from the options menu, changes the mode without a toast.
            playlist.setPlaylistMode(playlistMode);
        }
        final Playlist playingPlaylist = (audioService != null) ? audioService.getPlaylist() : null;
        if (playingPlaylist != null) {
            playingPlaylist.setPlaylistMode(playlistMode);
        }

        final SharedPreferences preferences = this.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        if (preferences != null) {
            final SharedPreferences.Editor preferencesEditor = preferences.edit();
            if (preferencesEditor != null) {
                preferencesEditor.putString("PLAYLIST_MODE", playlistMode.name());
                preferencesEditor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Set a new repeat mode for the playlist.
     *
     * @param repeatMode The new repeat mode.
     */
    private void setRepeatMode(final RepeatMode repeatMode, final String message) {
        // Save new repeat mode
        if (audioService != null) {
            // Repeat mode is set on the service and the playlist and stored as REPEAT_MODE. As
            // with shuffle, a null message keeps it silent.
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }

        final SharedPreferences preferences = this.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        if (preferences != null) {
            final SharedPreferences.Editor preferencesEditor = preferences.edit();
            if (preferencesEditor != null) {
                preferencesEditor.putString("REPEAT_MODE", repeatMode.name());
                preferencesEditor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Null or empty text is ignored. Otherwise the single shared toast is created once and given
     * the new text, so repeated calls replace the message rather than stacking toasts.
     */
    private void showToast(final String toastMessage) {
        if (toastMessage != null && toastMessage.length() > 0) {
            if (statusToast == null) {
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (statusToast != null) {
                statusToast.setText(toastMessage);
                statusToast.show();
            }
        }
    }

    final boolean isPlaylistPlaying() {
        // True only when the service is bound, a playlist exists and the service holds a
        // compatible playlist. It does not check whether audio is actually running.
        return (audioService != null && playlist != null &&
                playlist.isCompatible(audioService.getPlaylist()));
    }

    void updatePlayPauseButtons(final boolean isPlaying) {
        // Keep the play/pause buttons in sync with the playing state
        // or retrieve the UI buttons if necessary
        final boolean reallyPlaying = (isPlaying && isPlaylistPlaying());
        if (playButton == null) {
            playButton = (ImageButton)this.findViewById(R.id.play);
        }
        if (playButton != null) {
            // Show the play action button if music is not playing
            if (reallyPlaying) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            // Show the pause action button if music is playing
            if (reallyPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    final void updateNowPlaying() {
        // Make sure the service is connected
        if (audioService != null) {
            // Updates only when the service is bound and is playing this playlist; otherwise the
            // display is left as it is.
            if (isPlaylistPlaying()) {
                if (audioService.isActive()) {
                    // The title is fetched only when the view reference was dropped, as playTrack
                    // and onStop do, which forces a refresh for a new track.
                    if (trackTitleView == null) {
                        this.setTrackTitle(audioService.getCurrentTrackTitle());
                    }

                    final int seekPos = audioService.getPosition();
                    // A position of -1 means the service has none, so the time shows 0:00.
                    if (seekPos != -1) {
                        setTimeText(TimeFormatter.format(seekPos));
                    } else {
                        setTimeText("0:00");
                    }

                    // Schedule the next position update while playing
                    if (audioService.isPlaying()) {
                        if (timeCurrentView != null) {
                            timeCurrentView.postDelayed(positionUpdater,
                                    1000);
                        }
                    }
                } else {
                    setTimeText("0:00");
                }

                updatePlayPauseButtons(audioService.isPlaying());
            }
        }
    }

    void setTrackTitle(final String trackTitle) {
        // Stored even when the view is absent, so onSaveInstanceState still saves it.
        this.statusText = trackTitle;

        if (trackTitleView == null) {
            this.trackTitleView = (TextView)this.findViewById(R.id.track_title);
        }

        if (trackTitleView != null) {
            trackTitleView.setText(trackTitle);
        }
    }

    void setTimeText(final String timeText) {
        // Looked up lazily because the control bar may not be inflated, and is skipped if the
        // layout has no such view.
        if (timeCurrentView == null) {
            this.timeCurrentView = (TextView)this.findViewById(R.id.time_current);
        }

        if (timeCurrentView != null) {
            timeCurrentView.setText(timeText);
        }
    }

    /**
     * Requires mounted external storage, a playlist and a valid index. Live streams are refused,
     * and so is a ringtone on a device whose phone type is NONE. Otherwise SetRingtoneService gets
     * the item, the playlist folder and the type, and its result arrives as a broadcast at
     * setRingtoneReceiver.
     */
    private void setAsRingtone(final int position, final int type) {
        String currentState;
        currentState = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(currentState)) {
            if (playlist != null) {
                AudioItem audioItem;
                if (playlist.isValidIndex(position)) {
                    audioItem = playlist.getItem(position);
                } else {
                    audioItem = null;
                }
                if (audioItem != null) {
                    if (audioItem.getSource().isStream()) {
                        Toast toast = Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream, describeType(type)),
                                Toast.LENGTH_LONG);
                        toast.show();
                    } else {
                        // Set the current song as the phone's ringtone
                        final TelephonyManager manager =
                                (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                        // A missing TelephonyManager counts as having a phone, so the request goes
                        // ahead.
                        final boolean noPhone =
                                manager != null && manager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE;
                        if (noPhone &&
                                type == RingtoneManager.TYPE_RINGTONE) {
                            Toast toast = Toast.makeText(this,
                                    R.string.unable_to_set_ringtone_on_wifi,
                                    Toast.LENGTH_LONG);
                            toast.show();
                        } else {
                            // Launch the service that sets the item as a ringtone
                            final Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
                            setRingtoneIntent.putExtra("com.mivorio.dev245803.app282511.SetRingtoneService.AUDIO_ITEM", audioItem);
                            setRingtoneIntent.putExtra("com.mivorio.dev245803.app282511.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            setRingtoneIntent.putExtra("com.mivorio.dev245803.app282511.SetRingtoneService.RINGTONE_TYPE", type);
                            this.startService(setRingtoneIntent);
                        }
                    }
                } else {
                    Toast toast = Toast.makeText(this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG);
                    toast.show();
                }
            } else {
                Toast toast = Toast.makeText(this,
                        R.string.error_no_attached_playlist,
                        Toast.LENGTH_LONG);
                toast.show();
            }
        } else {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, describeType(type)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Selects the index in the playlist, then fetches the row's item from the adapter. If it
     * exists and the service is bound, the playlist is handed over, prepared with autoplay off,
     * and started at that index through a play intent.
     */
    private void playTrack(final int position) {
        if (playlist != null) {
            playlist.selectIndex(position);
        }
        final AudioItem audioItem = (AudioItem) getListAdapter().getItem(position);
        if (audioItem != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.prepare();
                audioService.setAutoPlay(false);
                final Intent playIntent = new Intent(audioService.getPlayAction()).setPackage(getPackageName());
                playIntent.putExtra("com.mivorio.dev245803.app282511.extra.TRACK_INDEX", position);
                startService(playIntent);

                // Force the UI to reflect new track being played
                trackTitleView = null;

                // Bind to the audio service if not yet bound
                if (!serviceBound) {
                    serviceBindRequested = true;
                    this.bindService(playIntent, audioConnection, BIND_AUTO_CREATE);
                } else {
                    updateNowPlaying();
                }
            }
        }
    }

    private Intent buildShareIntent() {
        String title = "";
        // An active service supplies "listening_to <title>" plus the current item's uri, and the
        // no_track placeholder counts as no title. Otherwise the playlist's current item is
        // formatted by buildNowPlayingText. If both give nothing, the app title is used.
        if (audioService != null && audioService.isActive()) {
            final String trackTitle = audioService.getCurrentTrackTitle();
            if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
                title = getString(R.string.listening_to) + " " + trackTitle;
            }

            final AudioItem audioItem = audioService.getCurrentItem();
            if (audioItem != null) {
                if (audioItem.hasUri()) {
                    if (title.length() > 0) {
                        title = title + " ";
                    }
                    title = title + audioItem.getUri();
                }
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            title = buildNowPlayingText(playlist.getCurrentItem());
        }

        if (title.length() == 0) {
            final String appName = ActionBarHelper.getThemeTitle(this, themeColor);
            title = getString(R.string.listening_to) + " " + appName;
        }

        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, title);
        return shareIntent;
    }

    /**
     * Builds "<listening_to> Title (Album, Artist, Year) uri", leaving out missing parts along
     * with their commas and the brackets when all three are missing. Example: title "Song", artist
     * "Band", year "1999", no album, uri "x.mp3" gives "<listening_to> Song (Band, 1999) x.mp3".
     * Without a title it gives "<listening_to> uri", and with neither it returns "".
     */
    private String buildNowPlayingText(final AudioItem audioItem) {
        String title = "";
        if (audioItem != null) {
            final String enclosure = getString(R.string.listening_to);
            final String trackTitle = audioItem.getTitle();
            if (trackTitle != null && trackTitle.length() > 0) {
                title = enclosure + " " + trackTitle;
                final String album = audioItem.getAlbum();
                final String artist = audioItem.getArtist();
                final String year = audioItem.getYear();
                final boolean haveAlbum = album != null && album.length() > 0;
                final boolean haveArtist = artist != null && artist.length() > 0;
                final boolean haveYear = year != null && year.length() > 0;
                if (haveAlbum || haveArtist || haveYear) {
                    title = title + " (";
                    if (haveAlbum) {
                        title = title + album;
                        if (haveArtist) {
                            title = title + ", " + artist;
                        }
                        if (haveYear) {
                            title = title + ", " + year;
                        }
                    } else if (haveArtist) {
                        title = title + artist;
                        if (haveYear) {
                            title = title + ", " + year;
                        }
                    } else if (haveYear) {
                        title = title + year;
                    }
                    title = title + ")";
                }
                if (audioItem.hasUri()) {
                    if (title.length() > 0) {
                        title = title + " ";
                    }
                    title = title + audioItem.getUri();
                }
            } else {
                final String url = audioItem.getUri();
                if (url != null && url.length() > 0) {
                    title = enclosure + " " + audioItem.getUri();
                }
            }
        }
        return title;
    }

    /**
     * Dialog ids handled by onCreateDialog and onPrepareDialog; any other id falls through to the
     * platform.
     */
    static final int DIALOG_ABOUT = 0;
    static final int DIALOG_TRACK_INFO = 2;
    static final int DIALOG_GETTING_TRACK_INFO = 3;
    /**
     * Keys under which onSaveInstanceState writes and onCreate or onRestoreInstanceState read the
     * instance state.
     */
    private static final String PKEY_LIST_STATE = "listState";
    private static final String PKEY_SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String PKEY_GETTING_TRACK_INFO = "GettingTrackInfo";
    private static final String PKEY_TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String PKEY_TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String PKEY_TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String PKEY_TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String PKEY_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String PKEY_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";

    private static final String PKEY_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    private static final String PKEY_STATUS_TEXT = "StatusText";
    private static final String PKEY_START_PROGRESS_WHEN_READY = "StartProgressWhenActionReady";
    private static final String PKEY_NEED_REFRESH_ACTION = "NeedRefreshAction";
    private static final String PKEY_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
    /**
     * History file given to the share action's ShareActionProvider.
     */
    private static final String SHARE_HISTORY_XML = "share_history.xml";
    /**
     * Preferences file holding PLAYLIST_MODE and REPEAT_MODE. It is separate from the
     * activity-private preferences used for the list position.
     */
    private static final String PREFS_FILE = "com.mivorio.dev245803.app282511.AudioActivity";
}
