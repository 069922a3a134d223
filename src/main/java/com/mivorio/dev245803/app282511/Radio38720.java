package com.mivorio.dev245803.app282511;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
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

/**
 * Activity listing the tracks of a radio playlist.
 * The top section of the screen is a ListView showing the playlist, and
 * the bottom part contains playback controls.
 */
public class Radio38720 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Dialog ids given to showDialog and handled in onCreateDialog and onPrepareDialog: the about
	 * dialog is 0, the filled-in track info dialog is 2, and the spinner shown while the info
	 * loads is 3.
	 */
	private static final int DialogAbout = 0;
	static final int DialogTrackInfo = 2;
	static final int DialogGettingTrackInfo = 3;

	// Context menu groups.
	private static final int MenuGroupRingtone = 1;
	private static final int MenuGroupNotification = 2;
	private static final int MenuGroupAlarm = 3;
	private static final int MenuGroupShare = 4;
	/**
	 * Used as a group id in onCreateContextMenu. onContextItemSelected switches on the group id,
	 * so this value and the group constants above share one space and must stay distinct from each
	 * other.
	 */
	private static final int MenuItemTrackInfo = 6;
	/**
	 * These ids are matched as group ids in onContextItemSelected. The menu built in
	 * onCreateContextMenu adds only the track info, ringtone, notification, alarm and share
	 * groups.
	 */
	private static final int MenuItemDownloadAutoplay = 11;
	private static final int MenuItemDownloadOnly = 12;
	private static final int MenuItemStopDownload = 13;
	private static final int MenuItemPlayNow = 14;
	private static final int MenuItemResumeNow = 15;
	private static final int MenuItemPauseNow = 16;
	private static final int MenuItemStopNow = 17;
	private static final int MenuItemReset = 18;
	private static final int MenuItemDeleteFromCache = 19;
	
	/**
	 * Every playlist built in this activity gets this id. The file name is sent with each load,
	 * expand and save request to the playlist manager.
	 */
	private static final String PlaylistId = "Radio38720/radio_playlist_282511_245803_38720";
	private static final String PlaylistFilename = "Radio38720_playlist.json";

	/**
	 * Replaced in onStart with the value read from PodcastPreferences.
	 */
	private PlaybackSource sourceType = PlaybackSource.STREAM;
	private MenuItem refreshItem;

	/**
	 * -1 means no theme has been read yet. onCreate fills it once from ActionBarHelper, and
	 * onStart applies it to the action bar again on every start.
	 */
	int themeId = -1;

	/**
	 * Last text put in the title view. It is saved in the instance state, and the Stopped and
	 * now-playing broadcasts compare it with the no_track string to decide whether to blank it.
	 */
	String statusText;
	private TextView trackTitleView;
	SeekBar seekBar;
	TextView currentTimeView;
	
	/**
	 * May stay null until the playlist manager's loaded or expanded broadcast arrives, which is
	 * why nearly every use checks it first.
	 */
	Playlist playlist;

	/**
	 * These flags gate both the context menu entries and their handlers; of the four, only sharing
	 * starts enabled. shareProviderEnabled decides whether onCreateOptionsMenu keeps the action
	 * bar share provider.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareProviderEnabled = false;

	// Track info support.
	private View trackInfoView;
	/**
	 * Scroll offset of the track info dialog's scroll view. It is saved in onSaveInstanceState,
	 * read back in onCreate and reapplied by the scroll runnable that onPrepareDialog posts.
	 */
	int trackInfoScrollY;
	/**
	 * onPrepareDialog fills the info dialog only while this is true. onCreate also uses it to load
	 * the saved playlist whatever its age.
	 */
	boolean showingTrackInfo;
	/**
	 * Filled by the fetch callbacks and read by onPrepareDialog. An empty or null value hides its
	 * heading, divider and text rows.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose info is being fetched. It is saved across recreation, so the progress dialog's
	 * next onPrepareDialog starts the fetch again for the same item.
	 */
	AudioItem pendingTrackInfo;
	/**
	 * The running info fetch, kept so onDestroy can cancel it.
	 */
	Cancelable trackInfoTask;

	/**
	 * Each receiver is registered in onStart and unregistered and nulled in onStop. The null check
	 * in onStart keeps registration to one per start.
	 */
	private PlaylistManagerReceiver playlistManagerReceiver;
	private AudioServiceReceiver audioServiceReceiver;
	private SetRingtoneReceiver setRingtoneReceiver;
	
	// These are for background loading and expanding the playlist.
	private Radio38720CacheSyncTask loadTask;
	AudioCache audioCache;
	/**
	 * True when the resource arrays need expansion by the playlist manager. In that case the
	 * playlist is saved in onStop and reloaded or expanded again in onRestart.
	 */
	private boolean playlistExpandable;

	/**
	 * Posts track-info display and error runnables to the main thread from onPrepareDialog.
	 */
	private final Handler handler = new Handler();
	private ImageView backgroundImage;

	// Fields related to progress indicator
	private boolean progressActive;
	/**
	 * Whether the options menu keeps the refresh item. progressActive, declared just above,
	 * records a request for the spinner that arrived before that item existed.
	 */
	private boolean needRefreshAction;
	
	// Fields related to configuration changes
	private boolean retainingConfig;

	/**
	 * List scroll state taken from onRestoreInstanceState and applied once in onResume.
	 */
	private Parcelable listState;

	// The media player service
	AudioService audioService;
	/**
	 * Null while unbound. The cache actions in the context menu then fall back to sending intents,
	 * and isCached reports false.
	 */
	AudioCacheService audioCacheService;
	/**
	 * Cleared together with serviceBindRequested in onStop after unbinding.
	 */
	boolean serviceBound = false;
	boolean cacheServiceBound;
	// Whether the blinking time is hidden just now while paused.
	boolean timeHidden = false;
	/**
	 * Set when a bind has been asked for, from onStart or playTrack, so onStart does not bind a
	 * second time while the first bind is still pending.
	 */
	private boolean serviceBindRequested = false;
	boolean listRefreshPending = false;

	// The player controls
	private ImageButton playButton;
	/**
	 * Buttons are looked up lazily and kept; a layout without them leaves the fields null and the
	 * calls that use them are skipped.
	 */
	private ImageButton pauseButton;
	private ImageButton stopButton;

	// Toasts
	private Toast toast = null;

	// Offset between list positions and playlist indexes.
	private int listOffset;

	/**
	 * The same connection instances must be passed to unbindService in onStop that were passed to
	 * bindService.
	 */
	private ServiceConnection audioServiceConnection = new Radio38720AudioServiceConnection(this);
	private ServiceConnection cacheServiceConnection = new Radio38720CacheServiceConnection(this);

	// These are for updating the UI.
	PeriodicTask progressTicker = new PeriodicTask(new Radio38720BlinkTask(this));
	/**
	 * refreshPlaybackUi posts positionUpdater one second ahead while playing. progressTicker
	 * drives the blinking time while paused; it is started by the Paused broadcast and stopped by
	 * the other states and in onStop.
	 */
	Runnable positionUpdater = new Radio38720ProgressUpdater(this);

	/**
	 * On the first call this creates the adapter; on later calls it gives the new playlist to the
	 * existing adapter, so the list keeps the same adapter object. It then restores the scroll
	 * position stored by savePlaybackPosition. For example, listIndex 12 with listTop -30 puts row
	 * 12 thirty pixels above the top edge.
	 */
	private void bindListAdapter(ListView listView) {
		if (listView == null) {
			return;
		}

		PlaylistAdapter adapter;

		if (getListAdapter() == null) {
			adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio38720);
			setListAdapter(adapter);
		} else {
			adapter = (PlaylistAdapter)getListAdapter();
			if (adapter != null) {
				adapter.setPlaylist(playlist);
			}
		}

		// Restore the list location.
		SharedPreferences pref = getPreferences(MODE_PRIVATE);
		// With nothing saved, both values default to 0, which puts the first row at the top.
		if (pref != null) {
			int index = pref.getInt("listIndex", 0);
			int top = pref.getInt("listTop", 0);
			getListView().setSelectionFromTop(index, top);
		}
	}

	/**
	 * Applies the mode to the screen's playlist and to the service's playlist. The mode name is
	 * stored where currentPlaylistMode reads it back, so newly built and newly loaded playlists
	 * start with the same mode. The toast is skipped when the message is null or empty, which is
	 * how the options menu changes the mode silently.
	 */
	private void setPlaylistMode(PlaylistMode mode, String toastMsg) {
		// Set the mode of the activity's playlist.
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}
		// Set the mode of the play service's playlist.
		Playlist servicePlaylist = (audioService != null ? audioService.getPlaylist() : null);
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(mode);
		}
		// Save the new setting in the application preferences.
		SharedPreferences pref = getSharedPreferences("com.mivorio.dev245803.app282511.AudioActivity", MODE_PRIVATE);
		if (pref != null) {
			SharedPreferences.Editor ed = pref.edit();
			if (ed != null) {
				ed.putString("PLAYLIST_MODE", mode.name());
				ed.commit();
			}
		}
		// Show the toast to notify the user.
		if(toastMsg != null && toastMsg.length() > 0) {
			showToast(toastMsg);
		}
	}

	/**
	 * Same pattern as setPlaylistMode, but stored under REPEAT_MODE. The playlists built or loaded
	 * in this file are always given RepeatMode.OFF rather than this stored value.
	 */
	private void setRepeatMode(RepeatMode mode, String toastMsg) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		// Save the new setting in the application preferences.
		SharedPreferences pref = getSharedPreferences("com.mivorio.dev245803.app282511.AudioActivity", MODE_PRIVATE);
		if (pref != null) {
			SharedPreferences.Editor ed = pref.edit();
			if (ed != null) {
				ed.putString("REPEAT_MODE", mode.name());
				ed.commit();
			}
		}
		// Show the toast to notify the user.
		if(toastMsg != null && toastMsg.length() > 0) {
			showToast(toastMsg);
		}
	}

	/**
	 * Exactly one of play and pause is visible. Pause shows only while playing and while the
	 * service is on this screen's playlist, so a service playing some other playlist still leaves
	 * the play button showing.
	 */
	private void updatePlayPauseButtons(boolean playing) {
		// If playing and the playlist matches the current playlist, then show the pause button.
		boolean showPause = (playing && isPlaybackSessionActive());
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setVisibility(showPause ? View.GONE : View.VISIBLE);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setVisibility(showPause ? View.VISIBLE : View.GONE);
		}
	}

	// Whether the given URI has a cached file on disk.
	boolean isCached(String uri) {
		// The order of the checks keeps getFilePath from being called when the cache service is
		// unbound or the URI is null or empty; each of those cases returns false.
		return audioCacheService != null && uri != null && uri.length() > 0
			&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * Selects the position, hands this playlist to the service, and sends the play action with
	 * TRACK_INDEX set to that position. The adapter item at the same position must be non-null,
	 * and the service must be bound, for anything to be sent.
	 */
	private void playTrack(int position) {
		// Set the playlist position.
		if (playlist != null) {
			playlist.selectIndex(position);
		}
		// Get the currently selected track.
		AudioItem audioItem = (AudioItem)getListAdapter().getItem(position);
		// Send a request to the service to start playing the specified track.
		if (audioItem != null && audioService != null) {
			// Provide the service with a reference to the playlist and prepare the queue.
			audioService.setPlaylist(playlist);
			audioService.prepare();
			// Disable auto-start.
			audioService.setAutoPlay(false);
			// Create an intent to ask the player service to play the selected track.
			Intent intent = new Intent(audioService.getPlayAction()).setPackage(getPackageName());
			intent.putExtra("com.mivorio.dev245803.app282511.extra.TRACK_INDEX", position);
			startService(intent);
			// Clearing the view reference makes the next refreshPlaybackUi look the view up again
			// and reload the title from the service.
			trackTitleView = null;
			// Bind to the service if not bound yet.
			if (!serviceBound) {
				// Binding uses the same play intent; the flag stops onStart from issuing a second
				// bind before the connection arrives.
				serviceBindRequested = true;
				bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
			} else {
				refreshPlaybackUi();
			}
		}
	}

	// Align a newly loaded playlist with the service's playlist and hand it
	// to the service.
	private void syncServicePlaylist(Playlist mergedPlaylist) {
		// Does nothing unless both the service and the merged playlist exist. When the service has
		// no playlist yet, the merged one is handed over with no selection or state changes.
		if (audioService != null && mergedPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				// When the service's playlist does not match the screen's playlist, the merged
				// copy gets the service's current track selected. If the two are not compatible at
				// all, the method returns and the service keeps its own playlist.
				if (!servicePlaylist.matches(playlist)) {
					if (!servicePlaylist.isCompatible(mergedPlaylist)) {
						return;
					}
					// Update the new playlist based on the current service
					// playlist track.
					int trackIndex = servicePlaylist.getCurrentIndex();
					// The service's own index is reused only while it still points at the
					// service's current item. Otherwise the item is looked up in the merged list,
					// first as an item and then by URI, and the index is -1 when the service has
					// no current item.
					if (trackIndex == -1 || !AudioItem.isSameTrack(servicePlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							// Find the index of the current track in the new playlist.
							trackIndex = mergedPlaylist.indexOf(currentItem);
							// Otherwise locate the track by URI.
							if (trackIndex == -1) {
								trackIndex = mergedPlaylist.indexOf(currentItem.getUri());
							}
						} else {
							trackIndex = -1;
						}
					}
					// An index of -1 or out of range leaves the merged playlist's selection as it
					// was loaded.
					if (mergedPlaylist.isValidIndex(trackIndex)) {
						mergedPlaylist.selectIndex(trackIndex);
					}
				}
				// Copying the service's state lets the list rows reflect what the service is
				// really doing.
				mergedPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(mergedPlaylist);
			audioService.prepare();
		}
	}

	/**
	 * Sends the manager a bare playlist carrying id, modes and class name, plus the ids of the
	 * four resource arrays and the file name, and asks it to save after expanding. The refresh
	 * spinner runs until PLAYLIST_EXPANDED arrives or an ERROR broadcast with ERROR_EXPANDING
	 * does.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev245803.app282511.Radio38720.PlaylistManager.action.EXPAND", null, this,
			Radio38720_PlaylistManager.class);
		// This local variable shadows the field, so the displayed playlist is only replaced when
		// the expanded one comes back in the broadcast.
		Playlist playlist = new PlaylistBuilder(this)
			.setId(PlaylistId)
			.setExpandMode(ExpandMode.AUTOMATIC)
			.setPlaylistMode(currentPlaylistMode())
			.setRepeatMode(RepeatMode.OFF)
			.setClassName(getClass().getName())
			.build();
		if (playlist != null) {
			intent.putExtra("com.mivorio.dev245803.app282511.PlaylistManager.extra.PLAYLIST", playlist);
			intent.putExtra("com.mivorio.dev245803.app282511.PlaylistManager.extra.FILES_RES_ID", R.array.Radio38720_track_files);
			intent.putExtra("com.mivorio.dev245803.app282511.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio38720_track_titles);
			intent.putExtra("com.mivorio.dev245803.app282511.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio38720_track_descriptions);
			intent.putExtra("com.mivorio.dev245803.app282511.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio38720_track_types);
			intent.putExtra("com.mivorio.dev245803.app282511.PlaylistManager.extra.FILENAME", PlaylistFilename);
			intent.putExtra("com.mivorio.dev245803.app282511.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			// On failure, the list is bound to whatever the playlist field already holds.
			Toast.makeText(this, "Unable to expand playlist.", Toast.LENGTH_LONG).show();
			bindListAdapter(getListView());
		}
	}

	final PlaylistMode currentPlaylistMode() {
		// The stored value is written by setPlaylistMode as mode.name(), so valueOf receives an
		// exact constant name; SEQUENTIAL is used when nothing has been stored.
		PlaylistMode activeMode = PlaylistMode.valueOf(getSharedPreferences("com.mivorio.dev245803.app282511.AudioActivity", Context.MODE_PRIVATE).getString("PLAYLIST_MODE", "SEQUENTIAL"));
		if (activeMode == null) {
			if (playlist != null) {
				// 1st choice: use UI playlist setting.
				activeMode = playlist.getPlaylistMode();
			} else if (audioService != null) {
				// 2nd choice: use service playlist setting.
				activeMode = audioService.getPlaylistMode();
			} else {
				// 3rd choice: use original default
				activeMode = PlaylistMode.SEQUENTIAL;
			}
		}
		return activeMode;
	}

	/**
	 * The manager reports back with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED; the second makes
	 * PlaylistManagerReceiver fall back to expandPlaylist.
	 */
	private void loadPlaylist(long expirationInterval) {
		Intent intent = new Intent("com.mivorio.dev245803.app282511.Radio38720.PlaylistManager.action.LOAD", null, this,
			Radio38720_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev245803.app282511.PlaylistManager.extra.FILENAME", PlaylistFilename);
		intent.putExtra("com.mivorio.dev245803.app282511.PlaylistManager.extra.MAX_AGE_MILLISECS", expirationInterval);
		startService(intent);
	}

	/**
	 * Builds the share text for one item. For example, title Song, album A, no artist and year
	 * 1999 give "<listening_to> Song (A, 1999)", followed by a space and the URI when the item has
	 * one. An item with no title gives the listening_to text and the URI, and an item with neither
	 * gives an empty string.
	 */
	private String describeTrack(AudioItem item) {
		String result = "";
		if (item != null) {
			String title = getString(R.string.listening_to);
			// Track title.
			String temp = item.getTitle();
			if (temp != null && temp.length() > 0) {
				title += " " + temp;
				// Album, artist, and year.
				String album = item.getAlbum();
				String artist = item.getArtist();
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasArtist = (artist != null && artist.length() > 0);
				String year = item.getYear();
				boolean hasYear = (year != null && year.length() > 0);
				// The parentheses list whichever parts are present, separated by commas: all three
				// give (A, B, 1999), artist and year give (B, 1999), and year alone gives (1999).
				if (hasAlbum || hasArtist || hasYear) {
					title += " (";
					if (hasAlbum) {
						title += album;
						if (hasArtist) {
							title += ", " + artist;
						}
						if (hasYear) {
							title += ", " + year;
						}
					} else if (hasArtist) {
						title += artist;
						if (hasYear) {
							title += ", " + year;
						}
					} else if (hasYear) {
						title += year;
					}
					title += ")";
				}
				result = title;

				// URI
				if (item.hasUri()) {
					if (result.length() > 0) {
						result += " ";
					}
					result += item.getUri();
				}
			} else {
				// Without a title, report the URI.
				String uri = item.getUri();
				// When there is neither a title nor a URI, the result stays empty, and the callers
				// replace it with the theme title.
				if (uri != null && uri.length() > 0) {
					result = title + " " + item.getUri();
				}
			}
		}
		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		ActivityHooks.onBack(this);
		// The hooks run before super, which finishes the activity by default.
		super.onBackPressed();
	}

	/*
	 * Playback control UI
	 */
	@Override
	public void onClick(View view) {
		// Dispatches by view id. Previous and next ask the service only when it is on this
		// screen's playlist; otherwise they just move the local selection.
		if (view != null) {
			// Handler for the various buttons in this activity.
			int id = view.getId();
			// Play a track.
			if (id == R.id.play) {
				// Hands over the current playlist and plays its selected index, or 0 when there is
				// no playlist. The player type 3 is the same value onStart binds with. Unlike
				// playTrack, nothing is sent if the service is not bound yet.
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.prepare();
					Intent intent = new Intent(audioService.getPlayAction()).setPackage(getPackageName());
					intent.putExtra("com.mivorio.dev245803.app282511.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.mivorio.dev245803.app282511.extra.PLAYER_TYPE", 3);
					startService(intent);
				}
			}
			// Pause playback.
			else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction()).setPackage(getPackageName());
					startService(intent);
				}
			}
			// Stop playback completely.
			else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction()).setPackage(getPackageName());
					startService(intent);
				}
			}
			// Go to the previous track.
			else if (id == R.id.prev) {
				// isPlaybackSessionActive guarantees audioService is non-null here. In the other
				// branch only the selection moves, and the adapter is told so the highlighted row
				// changes.
				if (isPlaybackSessionActive()) {
					Intent intent = new Intent(audioService.getRewindAction()).setPackage(getPackageName());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.previous();
						// Update the ListView.
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						CharSequence text = getText(R.string.error_no_playlist);
						Toast.makeText(this, text, Toast.LENGTH_LONG).show();						
					}
				}
			}
			// Go to the next track.
			else if (id == R.id.next) {
				if (isPlaybackSessionActive()) {
					Intent intent = new Intent(audioService.getSkipAction()).setPackage(getPackageName());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.advance(AdvanceMode.MANUAL);
						// Update the ListView.
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						CharSequence text = getText(R.string.error_no_playlist);
						Toast.makeText(this, text, Toast.LENGTH_LONG).show();						
					}
				}
			}
			// Shuffle mode was changed.
			else if (id == R.id.indicator_shuffle_box) {
				// The toggle reads the stored mode rather than the playlist's, so it works before
				// any playlist exists.
				if (currentPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
				}
			}
			// Repeat mode was changed.
			else if (id == R.id.indicator_repeat_box) {
				// Repeat cycles OFF → ONE_TRACK → ALL_TRACKS → OFF. Without a playlist the mode
				// counts as OFF, so the first tap sets ONE_TRACK.
				RepeatMode currentMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
				switch (currentMode) {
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
					// do nothing
					break;
				}
			}
		}
	}

	/**
	 * Looks the view up lazily and does nothing when the layout has no time view.
	 */
	void setTimeText(String timeText) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(timeText);
		}
	}

	/**
	 * Reuses one Toast, so quick successive messages replace its text instead of queuing separate
	 * toasts.
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * Any type other than the three RingtoneManager constants throws; setAsSound is only ever
	 * called with one of those three.
	 */
	private String ringtoneTypeName(int type) {
		String name = "";
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			name = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_ALARM:
			name = getString(R.string.alarm_sound);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			name = getString(R.string.notification_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return name;
	}

	private void setTrackTitle(String title) {
		// Display the track title on the screen.
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	// Set a track as ringtone, notification or alarm sound via the SetRingtoneService.
	private void setAsSound(int trackIndex, int ringtoneType) {
		// Make sure the card is mounted.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			// Each failed check shows one long toast and returns, so the service is started only
			// after every check has passed.
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
				ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
			return;
		}
		// Make sure we have a playlist to work with.
		if (playlist == null) {
			Toast.makeText(this, R.string.error_no_attached_playlist, Toast.LENGTH_LONG).show();
			return;
		}
		// Make sure we have an item to work with.
		AudioItem item = null;
		// An out-of-range index leaves item null and produces the could-not-get-item toast rather
		// than a getItem call.
		if (playlist.isValidIndex(trackIndex)) {
			item = playlist.getItem(trackIndex);
		}
		if (item == null) {
			Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			return;
		}
		// Live streams cannot be assigned as ringtones.
		if (item.getSource().isStream()) {
			Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
				ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
			return;
		}
		// Don't set a ringtone on a device that doesn't provide phone service.
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as voice capable. PHONE_TYPE_NONE blocks only the
		// ringtone type; notification and alarm sounds still go ahead.
		boolean voiceCapable = true;
		if (telephonyManager != null) {
			if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
				voiceCapable = false;
			}
		}
		if (!voiceCapable && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
			Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
			return;
		}

		// Run the SetRingtoneService to do the work.
		Intent intent = new Intent(this, SetRingtoneService.class);
		// The service receives the item itself, the playlist folder and the RingtoneManager type.
		intent.putExtra("com.mivorio.dev245803.app282511.SetRingtoneService.AUDIO_ITEM", item);
		intent.putExtra("com.mivorio.dev245803.app282511.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
		intent.putExtra("com.mivorio.dev245803.app282511.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
		startService(intent);
	}

	/*
	 * End Playback control UI
	 */

	// Whether the service is working with this activity's playlist.
	final boolean isPlaybackSessionActive() {
		// Gate used by the button handlers, refreshPlaybackUi and AudioServiceReceiver: the
		// service must be bound and its playlist compatible with this screen's.
		return audioService != null && playlist != null && playlist.isCompatible(audioService.getPlaylist());
	}

	/**
	 * Tries three sources in order. First, while the service is active, it uses the playing title
	 * (unless it is the no_track text) followed by the current URI. Next, it uses the selected
	 * item's description. Failing both, it uses the listening_to text plus the theme title.
	 */
	private Intent buildShareIntent() {
		// Report what's playing or what's currently selected.
		String msg = "";
		if (audioService != null && audioService.isActive()) {
			// Report what's currently playing.
			String title = audioService.getCurrentTrackTitle();
			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
				msg = getString(R.string.listening_to) + " " + title;
			}
			AudioItem current = audioService.getCurrentItem();
			if (current != null && current.hasUri()) {
				if (msg.length() > 0) {
					msg += " ";
				}
				msg += current.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			// Report what's selected.
			AudioItem selected = playlist.getCurrentItem();
			msg = describeTrack(selected);
		}
		if (msg.length() == 0) {
			// Get the theme title.
			String themeTitle = ActionBarHelper.getThemeTitle(this, themeId);
			msg = getString(R.string.listening_to) + " " + themeTitle;
		}

        // populate the share intent with data
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, msg);
		return intent;
	}

	/*
	 * Indeterminate progress indicator
	 */
	private void showRefreshProgress() {
		// With the refresh item present, the spinner replaces it at once. Otherwise progressActive
		// is set, so onCreateOptionsMenu shows the spinner once it finds the item.
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressActive = false;
		} else {
			progressActive = true;
		}
	}

	/** The pending track-info request is over. */
	final void resetTrackInfo() {
		// Ends the request; onDestroy and the IOException path in onPrepareDialog clear the same
		// fields directly.
		trackInfoTask = null;
		pendingTrackInfo = null;
	}

	/** New track info opens scrolled to its top. */
	final void updateTrackInfoView() {
		trackInfoScrollY = 0;
	}

	final void hideRefreshProgress() {
		// progressActive is cleared even without a menu item, so a menu created later does not
		// start spinning.
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		progressActive = false;
	}

	/*
	 * End Indeterminate progress indicator
	 */

	final void refreshPlaybackUi() {
		// Does nothing unless the service is on this screen's playlist. While the service is
		// active, this shows its position (or 0:00 when it reports -1) and schedules
		// positionUpdater one second later if playing.
		if (audioService != null && isPlaybackSessionActive()) {
			if (audioService.isActive()) {
				// The title is fetched only after the view reference was cleared by playTrack or
				// onStop, so an ordinary refresh leaves broadcast text in place.
				if (trackTitleView == null) {
					setTrackTitle(audioService.getCurrentTrackTitle());
				}
				int position = audioService.getPosition();
				// Display the position, or 0 to show something.
				if (position != -1) {
					setTimeText(TimeFormatter.format(position));
				} else {
					setTimeText("0:00");
				}
				if (audioService.isPlaying()) {
					// Update the user interface every second.
					if(currentTimeView != null) {
						currentTimeView.postDelayed(positionUpdater, 1000);
					}
				}
			} else {
				setTimeText("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * Sends the current playlist to the manager's SAVE action. It is called from onStop and after
	 * each PLAYLIST_LOADED.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev245803.app282511.Radio38720.PlaylistManager.action.SAVE", null, this,
			Radio38720_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev245803.app282511.PlaylistManager.extra.FILENAME", PlaylistFilename);
		intent.putExtra("com.mivorio.dev245803.app282511.PlaylistManager.extra.PLAYLIST", playlist);
		startService(intent);
	}

	/**
	 * Stores the first visible row and its top pixel offset, which bindListAdapter reapplies
	 * later. For example, a row scrolled 30 pixels out of view is stored as listTop -30.
	 */
	private void savePlaybackPosition() {
		int listIndex = getListView().getFirstVisiblePosition();
		View listTopView = getListView().getChildAt(0);
		int listTop = (listTopView == null ? 0 : listTopView.getTop());
		SharedPreferences pref = getPreferences(MODE_PRIVATE);
		if (pref != null) {
			SharedPreferences.Editor ed = pref.edit();
			if (ed != null) {
				ed.putInt("listIndex", listIndex);
				ed.putInt("listTop", listTop);
				if (playlist != null) {
					// The state is stored by enum name, and the track index is -1 when nothing is
					// selected.
					ed.putString("playerState", playlist.getPlayerState().name());
					ed.putInt("currentTrack", playlist.getCurrentIndex());
				}
				ed.commit();
			}
		}
	}

	// The context menu allows the user to save sounds as ringtones,
	// share tracks and view track details.
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// The item id is the list position given to menu.add in onCreateContextMenu; adding
		// listOffset turns it into a playlist index. The group id selects the action, and an id of
		// -1 goes straight to super.
		boolean result = true;
		int itemId = item.getItemId();
		if (itemId != -1) {
			int trackIndex = itemId + listOffset;
			switch (item.getGroupId()) {
			case MenuGroupRingtone:
				// The flags are checked again here as well as when the menu is built.
				if (ringtoneEnabled) {
					setAsSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case MenuGroupNotification:
				if (notificationEnabled) {
					setAsSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case MenuGroupAlarm:
				if (alarmEnabled) {
					setAsSound(trackIndex, RingtoneManager.TYPE_ALARM);
				}
				break;
			case MenuGroupShare:
				if (shareEnabled) {
					// populate the share intent with data
					Intent intent = null;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(trackIndex);
						if (audioItem != null) {
							String msg = describeTrack(audioItem);
							if (msg.length() == 0) {
								// Get the theme title.
								String themeTitle = ActionBarHelper.getThemeTitle(this, themeId);
								msg = getString(R.string.listening_to) + " " + themeTitle;
							}
				    		intent = new Intent(Intent.ACTION_SEND);
				    		intent.setType("text/plain");
				    		intent.putExtra(Intent.EXTRA_TEXT, msg);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_attached_playlist, Toast.LENGTH_LONG).show();
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
			case MenuItemTrackInfo:
				// Get the track information.
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(trackIndex);
					if (audioItem != null) {
						boolean stream = audioItem.getSource().isStream();
						// pendingTrackInfo must be set before showDialog, because onPrepareDialog
						// reads it to pick and start the fetch and posts the error runnable when
						// it is null.
						pendingTrackInfo = audioItem;
						showDialog(DialogGettingTrackInfo);
					}
				}
				break;
			case MenuItemPlayNow:
				// Play and resume both go through playTrack, which starts the track at this index.
				playTrack(trackIndex);
				break;
			case MenuItemResumeNow:
				playTrack(trackIndex);
				break;
			case MenuItemPauseNow:
				// Pause and stop act only when the chosen row is the current track of a playlist
				// the service is using.
				if (audioService != null && playlist != null
					&& playlist.isCompatible(audioService.getPlaylist()) 
					&& playlist.isCurrentIndex(trackIndex)) {
					audioService.prepare();
					// Clear the auto-start flag.
					audioService.setAutoPlay(false);
					Intent intent = new Intent(audioService.getPauseAction()).setPackage(getPackageName());
					startService(intent);
				}
				break;
			case MenuItemStopNow:
				if (audioService != null && playlist != null
					&& playlist.isCompatible(audioService.getPlaylist()) 
					&& playlist.isCurrentIndex(trackIndex)) {
					audioService.prepare();
					// Clear the auto-start flag.
					audioService.setAutoPlay(false);
					Intent intent = new Intent(audioService.getStopAction()).setPackage(getPackageName());
					startService(intent);
				}
				break;
			case MenuItemReset:
				// Resets the cached playback position to 0. For the current track of the service's
				// playlist, it also clears the service's pending work. The list is redrawn only
				// when a reset actually happened.
				boolean trackResetNeeded = false;
				if (audioService != null && playlist != null) {
					if (playlist.isCompatible(audioService.getPlaylist()) 
						&& playlist.isCurrentIndex(trackIndex)) {
						// Handle this track as the current track.
						audioService.prepare();
						// Clear the auto-start flag.
						audioService.setAutoPlay(false);
						audioService.clearPending();
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUri(trackIndex), 0);
						}
						trackResetNeeded = true;
					} else {
						if (audioCacheService != null) {
							// Reset the playback position of the track.
							audioCacheService.setProgress(playlist.getUri(trackIndex), 0);
							trackResetNeeded = true;
						}
					}
					if (trackResetNeeded) {
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case MenuItemDownloadAutoplay:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(trackIndex);
					// Streams and items that are not downloadable are skipped. When the cache
					// service is unbound, the same request goes out as a DOWNLOAD intent with the
					// AUTOPLAY extra set to true.
					if (audioItem != null && audioItem.isDownloadable() && !audioItem.getSource().isStream()) {
			    		if (audioCacheService != null) {
			    			audioCacheService.download(audioItem.getUri(), false, true);
			    		} else {
			    			Intent intent = new Intent("com.mivorio.dev245803.app282511.AudioCache.action.DOWNLOAD").setPackage(getPackageName());
			                intent.putExtra("com.mivorio.dev245803.app282511.extra.FROM_URI", audioItem.getUri());
			                intent.putExtra("com.mivorio.dev245803.app282511.extra.AUTOPLAY", true);
						    startService(intent);
			    		}
					}
				}
				break;
			case MenuItemDownloadOnly:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(trackIndex);
					// Same as the autoplay case, but with AUTOPLAY false.
					if (audioItem != null && audioItem.isDownloadable() && !audioItem.getSource().isStream()) {
			    		if (audioCacheService != null) {
			    			audioCacheService.download(audioItem.getUri(), false, false);
			    		} else {
			    			Intent intent = new Intent("com.mivorio.dev245803.app282511.AudioCache.action.DOWNLOAD").setPackage(getPackageName());
			                intent.putExtra("com.mivorio.dev245803.app282511.extra.FROM_URI", audioItem.getUri());
			                intent.putExtra("com.mivorio.dev245803.app282511.extra.AUTOPLAY", false);
						    startService(intent);
			    		}
					}
				}
				break;
			case MenuItemStopDownload:
				if (playlist != null) {
					// There is no intent fallback here, so cancelling needs a bound cache service.
					if (audioCacheService != null) {
						AudioItem audioItem = playlist.getItem(trackIndex);
						if (audioItem != null) {
							audioCacheService.cancelDownload(audioItem.getUri());
						}
					}
				}
				break;
			case MenuItemDeleteFromCache:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(trackIndex);
					if (audioItem != null) {
						// Falls back to a DELETE intent carrying the URI when the cache service is
						// unbound.
						if (audioCacheService != null) {
							audioCacheService.deleteItem(audioItem.getUri());
						} else {
							Intent intent = new Intent("com.mivorio.dev245803.app282511.AudioCache.action.DELETE").setPackage(getPackageName());
					        intent.putExtra("com.mivorio.dev245803.app282511.extra.FROM_URI", audioItem.getUri());
						    startService(intent);
						}
					}
				}
				break;
			default:
				result = super.onContextItemSelected(item);
			}
		} else {
			result = super.onContextItemSelected(item);
		}
		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Inflates the controls, wires the buttons, applies the theme, restores the saved fields
		// and then either asks the manager for the playlist or builds it from resources.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		// Configure the player area.  Use a view stub to set the appropriate layout.
		ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
		// setInflatedId(View.NO_ID) lets the inflated controls keep the id from their own layout.
		// A failed inflate hides the stub.
		if (controlsStub != null) {
			controlsStub.setLayoutResource(R.layout.radio_controls);
			controlsStub.setInflatedId(View.NO_ID);
			View inflated = controlsStub.inflate();
			if(inflated == null) {
				controlsStub.setVisibility(View.GONE);
			}
		}
		// Initialize the buttons.
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		if (stopButton == null) {
			stopButton = (ImageButton) findViewById(R.id.stop);
		}
		if (stopButton != null) {
			stopButton.setOnClickListener(this);
		}

		// Get the theme setting, if not set yet.
		if (themeId == -1) {
			// The theme is read only once, since themeId stays set for the life of this instance.
			themeId = ActionBarHelper.getThemeId(this);
		}

		// Apply the theme to the action bar.
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setHomeEnabled(actionBar, false);
			ActionBarHelper.applyTheme(actionBar, themeId);
		}

		ListView listView = getListView();

		// Long presses on list rows then open the menu built in onCreateContextMenu.
		registerForContextMenu(listView);

		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null) {
			backgroundImage.setImageResource(R.drawable.radio38720_background_image);
		}
		
		View backgroundFrosting = findViewById(R.id.background_frosting);
		if (backgroundFrosting != null) {
			// ARGB colour with alpha 0x7f, about half transparent, over a dark grey of 0x33 in
			// each channel.
			backgroundFrosting.setBackgroundColor(0x7f333333);
		}

		// Restore the saved state.
		boolean resumePlaylist = false;
		// Restores the track info fields, the title and the refresh state saved in
		// onSaveInstanceState.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
		    pendingTrackInfo = savedInstanceState.getParcelable("GettingTrackInfo");
		    // A restored pending item means a fetch was interrupted, so the saved playlist is
		    // loaded whatever its age.
		    if (pendingTrackInfo != null) {
		    	// Track info is still being fetched.
		    	resumePlaylist = true;
		    }
		    trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
		    trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
		    trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
		    trackInfoYear = savedInstanceState.getString("TrackInfoYear");
		    trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
		    trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
		    trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
		    statusText = savedInstanceState.getString("StatusText");
		    if (statusText != null) {
		    	// This puts the title into the TextView.
				setTrackTitle(statusText);
		    }
			// Restored so that onCreateOptionsMenu can show the spinner again once the refresh
			// item exists.
			progressActive = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			// Set the remaining playlist state.
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		// If the manager is idle, an expandable playlist is requested with a one-day maximum age
		// of 1440 × 60 × 1000 = 86,400,000 ms, and a fixed one is built directly from the four
		// resource arrays. If the manager is busy, its broadcast will deliver the playlist.
		if (!Radio38720_PlaylistManager.isLoading(this)) {
			playlistExpandable = Playlist.needsExpansion(this, R.array.Radio38720_track_types, R.array.Radio38720_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				if (!showingTrackInfo && !resumePlaylist) {
					// Rebuild the playlist only if it is more than one day old.
					loadPlaylist(1440L * 60L * 1000L);
				} else {
					// Load the playlist regardless of its age.
					loadPlaylist(0L);
				}
			} else {
				// Create a new playlist for local file playback and bind
				// it to the ListView.
				playlist = new PlaylistBuilder(this)
					.setId(PlaylistId)
					.setResources(this, R.array.Radio38720_track_files,
						R.array.Radio38720_track_titles,
						R.array.Radio38720_track_descriptions,
						R.array.Radio38720_track_types)
					.setExpandMode(ExpandMode.AUTOMATIC)
					.setPlaylistMode(currentPlaylistMode())
					.setRepeatMode(RepeatMode.OFF)
					.setClassName(getClass().getName())
					.build();
				// Connect the playlist to the playlist view adapter.
				bindListAdapter(listView);
			}
		} else {
			// The playlist is being updated inside a service.
			if(savedInstanceState == null) {
				// Only a fresh start computes the flags here; after recreation they come from the
				// saved state.
				needRefreshAction = Playlist.needsExpansion(this, R.array.Radio38720_track_types, R.array.Radio38720_track_files);
				playlistExpandable = needRefreshAction;
			}
			// A running expansion gets the spinner back, either now or once the menu exists.
			if(Radio38720_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// Tell the system which audio stream we want to control.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Runs the activity hooks and starts tracking after the screen is fully set up.
		ActivityHooks.onCreate(this);
		AnalyticsTracker.startTracking(this);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo contextMenuInfo = (AdapterView.AdapterContextMenuInfo)menuInfo;
		// The list position plus listOffset gives the playlist index. The position itself becomes
		// each entry's item id, which onContextItemSelected converts back.
		int trackIndex = contextMenuInfo.position + listOffset;
		if (playlist != null && playlist.isValidIndex(trackIndex)) {
			// Set the list item title
			AudioItem item = playlist.getItem(trackIndex);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				// The track info entry appears only when the item exists; without an item the menu
				// falls back to the generic title.
				menu.add(MenuItemTrackInfo, contextMenuInfo.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			
			// Add menu items for actions
			if (ringtoneEnabled) {
				menu.add(MenuGroupRingtone, contextMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(MenuGroupNotification, contextMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(MenuGroupAlarm, contextMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(MenuGroupShare, contextMenuInfo.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Managed dialogs are created once per id and reused, while onPrepareDialog runs on every
		// show. For that reason the info fields are filled, and the fetch started, in
		// onPrepareDialog.
		Dialog dialog = null;
		switch(id) {

		case DialogAbout:
			dialog = AboutDialog.createAboutDialog(this);
			break;
		case DialogTrackInfo:
			// Kept in a field so onPrepareDialog can fill it and onSaveInstanceState can read its
			// scroll position.
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
	        	.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(R.string.ok, new Radio38720TrackInfoOkListener(this))
				.setOnCancelListener(new Radio38720TrackInfoCancelListener(this)).create();
			break;
		case DialogGettingTrackInfo:
			ProgressDialog progress = new ProgressDialog(this);
			dialog = progress;
			progress.setMessage(getString(R.string.getting_track_info));
			progress.setIndeterminate(true);
			// Cancelling the spinner is handled by the listener given this activity.
			progress.setOnCancelListener(new Radio38720ProgressCancelListener(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The share provider is kept only when enabled and gets a fresh intent from
		// buildShareIntent. The refresh item is kept only when needRefreshAction is set, and a
		// spinner requested earlier is shown once that item exists.
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		if (shareProviderEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider)shareItem.getActionProvider();
				shareActionProvider.setShareHistoryFileName("share_history.xml");
				shareActionProvider.setShareIntent(buildShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		if (needRefreshAction) {
			// Save the reference to the refresh item.
			refreshItem = menu.findItem(R.id.refresh);
			if (progressActive) {
				// Now it is safe to use setActionView.
				showRefreshProgress();
			}
		} else {
			// Don't show the refresh icon when it is not needed.
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		boolean result = super.onCreateOptionsMenu(menu);

		return result;
	}

	@Override
	protected void onDestroy() {
		// Cancels any info fetch, drops the service reference and releases the background image's
		// drawables so the bitmap is no longer held by this view.
		ActivityHooks.onDestroy(this);
		super.onDestroy();

		AudioService playlistHolder = audioService;
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackInfo = null;

		audioService = null;

		if (backgroundImage != null) {
			// Remove the background image.
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			// Clear the reference.
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		// A negative index is skipped, while super still gets the click.
		int trackIndex = position + listOffset;
		if(trackIndex >= 0) {
			playTrack(trackIndex);
		}
		super.onListItemClick(listView, view, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Track whether a known menu item was handled.
		boolean menuItemHandled = false;
		// Known items set menuItemHandled; anything else goes on to ActionBarHelper and then to
		// super.
		switch (item.getItemId()) {

		// Stop playback completely.
		case R.id.stop:
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction()).setPackage(getPackageName());
				startService(intent);
			}
			menuItemHandled = true;
			break;
		case R.id.refresh:
			// The scroll position is saved first, because bindListAdapter restores it from
			// preferences when the expanded playlist arrives.
			savePlaybackPosition();
			expandPlaylist();
			menuItemHandled = true;
			break;
		case R.id.share:
			startActivity(buildShareIntent());
			menuItemHandled = true;
			break;
		case R.id.shuffle_mode_on:
			// The shuffle cases leave menuItemHandled false, so the item is still passed to
			// ActionBarHelper.handleMenuItem and to super.
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			// The repeat items count as handled only when a playlist exists.
			if (playlist != null) {
				menuItemHandled = true;
				setRepeatMode(RepeatMode.OFF, null);
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				menuItemHandled = true;
				setRepeatMode(RepeatMode.ONE_TRACK, null);
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				menuItemHandled = true;
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
			}
			break;
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService playlistHolder = audioService;
			}
			// This item always ends with the no-current-track toast.
			Toast.makeText(this, R.string.no_current_track_available, Toast.LENGTH_LONG).show();
			menuItemHandled = true;
			break;
		default:
			break;
		}

		return menuItemHandled || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		// Stops the hooks' timers and saves the list position on every pause; retainingConfig is
		// reset here after being set in onRetainNonConfigurationInstance.
		ActivityHooks.pauseTimers();
		ActivityHooks.onPause(this);
		super.onPause();
		
		savePlaybackPosition();
		
		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// The track info dialog is filled only while showingTrackInfo is set. The progress dialog
		// starts the fetch that fits the pending item's source.
		super.onPrepareDialog(id, dialog);
		switch(id) {
		case DialogTrackInfo:
			// If the track info is being shown, fill in the track information.
			if (showingTrackInfo && trackInfoView != null) {
				TextView textView;
				// Title
				textView = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (textView != null) {
					String text;
					// An empty title falls back to the no_title string, while the other fields
					// hide their rows when empty.
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						text = trackInfoTitle;
					} else {
						text = getString(R.string.no_title);
					}
					textView.setText(text);
				}
				// Artist
				View artistHeading = (View)trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = (View)trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
				// Each optional field shows or hides its heading, divider and text together, so a
				// missing field leaves no empty label behind.
				if(trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				// Album
				View albumHeading = (View)trackInfoView.findViewById(R.id.album_heading);
				View albumLine = (View)trackInfoView.findViewById(R.id.album_line);
				textView = (TextView)trackInfoView.findViewById(R.id.album_text);
				if(trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				// Year
				View yearHeading = (View)trackInfoView.findViewById(R.id.year_heading);
				View yearLine = (View)trackInfoView.findViewById(R.id.year_line);
				textView = (TextView)trackInfoView.findViewById(R.id.year_text);
				if(trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				// Shoutcast
				View shoutcastHeading = (View)trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = (View)trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if(trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				// Description
				View descriptionHeading = (View)trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = (View)trackInfoView.findViewById(R.id.description_line);
				textView = (TextView)trackInfoView.findViewById(R.id.description_text);
				if(trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);
						// Restore the scroll position once the view is laid out.
						final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							scrollView.post(new Radio38720TrackInfoScrollRunnable(this, scrollView));
						}
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
			}
			break;
		case DialogGettingTrackInfo:
			// A stream is queried with StatusLoadTask on its URI, an asset with AssetLoadTask on a
			// file descriptor, and any other file with TrackLoader on its URI. Each task is stored
			// in trackInfoTask so onDestroy can cancel it.
			AudioItem pendingItem = pendingTrackInfo;
			if (pendingItem != null) {
				boolean stream = pendingItem.getSource().isStream();
				if (stream) {
					// Stream track info.
					Radio38720StatusCallback callback = new Radio38720StatusCallback(this, pendingItem);
					StatusLoadTask task = new StatusLoadTask(callback);
					trackInfoTask = task;
					task.execute(pendingItem.getUri());
				} else {
					// File track info.
					TrackInfoCallback callback = new Radio38720TrackInfoCallback(this, pendingItem);
					if (pendingItem.isAsset()) {
						AssetLoadTask task = new AssetLoadTask(callback);
						trackInfoTask = task;
						try {
							String assetName = pendingItem.getUri();
							// Asset names are relative to the playlist folder, so folder music and
							// URI a.mp3 give music/a.mp3. Before a restored screen's playlist has
							// loaded, its folder is the screen's own.
							String folderName = playlist != null ? playlist.getFolder() : "Radio38720";
							if (folderName != null && !"".equals(folderName)) {
								assetName = folderName + "/" + assetName;
							}
							// openFd throws IOException when the asset cannot be opened as a
							// descriptor. The catch then ends the fetch and posts the display
							// runnable with the item itself.
							AssetFileDescriptor assetInfo = getAssets().openFd(assetName);
							task.execute(assetInfo);
						} catch (IOException ex) {
							ex.printStackTrace();
							trackInfoTask = null;
							pendingTrackInfo = null;
							if (handler != null) {
								handler.post(new Radio38720TrackInfoDisplayRunnable(this, pendingItem));
							}
						}
					} else {
						TrackLoader task = new TrackLoader(callback);
						trackInfoTask = task;
						task.execute(pendingItem.getUri());
					}
				}
			} else {
				// With no pending item, the error runnable is posted instead of starting a fetch.
				if (handler != null) {
					handler.post(new Radio38720TrackInfoErrorRunnable(this));
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Only expandable playlists are refreshed. An expanded status leads to a new expansion, a
		// saved one to a load with a one-day maximum age, and any other status does nothing.
		if (playlistExpandable) {
			ActivityHooks.onRestart();
			
			// Reload or expand the playlist depending on its status.
			PlaylistManagerStatus status = Radio38720_PlaylistManager.getStatus(this);
			if (status == PlaylistManagerStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistManagerStatus.SAVED) {
				loadPlaylist(1440L * 60L * 1000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle bundle) {
		super.onRestoreInstanceState(bundle);
		// Held until onResume, when the list view is ready to take it.
		listState = bundle.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Applied once and then cleared, so later resumes keep the user's current scroll.
		if(listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		
		ActivityHooks.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks that a configuration change is retaining state; onPause sets the flag back to
		// false.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// The list state is also kept in the field, besides being written to the bundle.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		// Written only while a fetch is pending, so onCreate reads null otherwise.
		if (pendingTrackInfo != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackInfo);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View view = trackInfoView.findViewById(R.id.scrollview);
			if (view != null) {
				// Reads the dialog's live scroll offset so the reopened dialog can scroll back to
				// it.
				trackInfoScrollY = view.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", progressActive);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}
	

	@Override
	protected void onStart() {
		// Binds the services and registers the receivers, then brings the controls up to date with
		// refreshPlaybackUi.
		super.onStart();

		ActivityHooks.onStart(this);

		// Apply the theme to the action bar.
		ActionBarHelper.applyTheme(getSupportActionBar(), themeId);

		sourceType = PodcastPreferences.getPlaybackSource(this);

		// The audio service is bound only once per start cycle; onStop clears both flags after
		// unbinding.
		if (!serviceBound && !serviceBindRequested) {
			// Bind the player and start it if necessary.
			serviceBindRequested = true;
			Intent intent = new Intent("com.mivorio.dev245803.app282511.audio.action.START").setPackage(getPackageName());
			intent.putExtra("com.mivorio.dev245803.app282511.extra.PLAYER_TYPE", 3);
			bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
		}
		// The cache service is bound on every start and unbound unconditionally in onStop, so the
		// two calls stay paired.
		bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, BIND_AUTO_CREATE);

		// Category DEFAULT is added to each filter alongside the actions.
		if (audioServiceReceiver == null) {
			/*
			 * Register receivers for the audio service.
			 */
			IntentFilter audioFilter = new IntentFilter("com.mivorio.dev245803.app282511.broadcast.STATE_CHANGED");
			audioFilter.addAction("com.mivorio.dev245803.app282511.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioFilter.addAction("com.mivorio.dev245803.app282511.broadcast.POSITION_CHANGED");
			audioFilter.addAction("com.mivorio.dev245803.app282511.broadcast.TRACK_CHANGED");
			audioFilter.addAction("com.mivorio.dev245803.app282511.broadcast.ERROR");
			audioFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver(this);
			if(audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, audioFilter);
			}
		}

		if (setRingtoneReceiver == null) {
			IntentFilter setRingtoneFilter = new IntentFilter("com.mivorio.dev245803.app282511.SetRingtoneService.RINGTONE_SET");
			setRingtoneFilter.addAction("com.mivorio.dev245803.app282511.SetRingtoneService.ERROR");
			setRingtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, setRingtoneFilter);
			}
		}

		if (playlistManagerReceiver == null) {
			/*
			 * Register receivers for the playlist manager.
			 */
			IntentFilter playlistFilter = new IntentFilter("com.mivorio.dev245803.app282511.Radio38720.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistFilter.addAction("com.mivorio.dev245803.app282511.Radio38720.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistFilter.addAction("com.mivorio.dev245803.app282511.Radio38720.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistFilter.addAction("com.mivorio.dev245803.app282511.Radio38720.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistFilter.addAction("com.mivorio.dev245803.app282511.Radio38720.PlaylistManager.broadcast.ERROR");
			playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, playlistFilter);
			}
		}

		// Brings the screen up to date at once, in case the service is already bound from before.
		refreshPlaybackUi();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Saving is skipped while the manager is already saving the playlist.
		if (playlistExpandable) {
			// Save the playlist unless the manager is already saving it.
			if (!Radio38720_PlaylistManager.isSaving(this)) {
				savePlaylist();
			}
		}

		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}

		// The audio service is unbound only if it was bound, and both flags are cleared so the
		// next onStart binds again.
		if (serviceBound) {
			// Unbind the player service.
			unbindService(audioServiceConnection);
			serviceBound = false;
			serviceBindRequested = false;
		}
		unbindService(cacheServiceConnection);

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
		progressTicker.stop();
		// Makes the time visible in case the blink stopped while it was hidden. Dropping the title
		// and seek bar references makes the next use look them up again.
		if (currentTimeView != null) currentTimeView.setVisibility(View.VISIBLE);
		trackTitleView = null;
		seekBar = null;

		// Clears the spinner and progressActive before the hooks' stop.
		hideRefreshProgress();
		ActivityHooks.onStop();
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService playlistHolder = audioService;
	}

	public class AudioServiceReceiver extends BroadcastReceiver {
		final Radio38720 owner;

		public AudioServiceReceiver(Radio38720 owner) {
			this.owner = owner;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// All broadcasts are ignored unless the service is on this screen's playlist, so
			// updates about another playlist leave this screen alone.
			if(owner.isPlaybackSessionActive()) {
				if ("com.mivorio.dev245803.app282511.broadcast.STATE_CHANGED".equals(action)) {
					String stateString = intent.getStringExtra("com.mivorio.dev245803.app282511.extra.STATE");
					// STATE must be the exact name of a PlaybackState constant, since valueOf
					// throws for null or any other string.
					PlaybackState state = PlaybackState.valueOf(stateString);
					switch (state) {
					// Preparing shows the new title, shows the pause button, stops the blink and
					// resets the seek bar and the time to zero.
					case Preparing:
						if (owner.audioService != null) {
							owner.setTrackTitle(owner.audioService.getCurrentTrackTitle());
						}
						owner.updatePlayPauseButtons(true);
						if (owner.progressTicker != null && owner.currentTimeView != null) {
							owner.progressTicker.stop();
							owner.currentTimeView.setVisibility(View.VISIBLE);
						}
						if (owner.seekBar != null) {
							owner.seekBar.setProgress(0);
						}
						owner.setTimeText("0:00");
						break;
					// Playing refreshes the UI, which restarts the once-a-second position updates,
					// and stops the blink with the time visible.
					case Playing:
						owner.refreshPlaybackUi();
						owner.updatePlayPauseButtons(true);
						if (owner.progressTicker != null && owner.currentTimeView != null) {
							owner.progressTicker.stop();
							owner.currentTimeView.setVisibility(View.VISIBLE);
						}
						break;
					case Paused:
						// Paused shows the play button and starts the blinking time.
						owner.updatePlayPauseButtons(false);
						if (owner.progressTicker != null) {
							owner.progressTicker.start();
						}
						break;
					case Stopped:
						// Stopped looks up the seek bar if needed, resets the seek bar and the
						// time, and shows the play button. The title is blanked unless it is null
						// or already the no_track text.
						if (owner.seekBar == null) {
							owner.seekBar = (SeekBar) owner.findViewById(R.id.seekbar);
						}
						if (owner.seekBar != null) {
							owner.seekBar.setProgress(0);
						}
						owner.setTimeText("0:00");
						owner.updatePlayPauseButtons(false);
						if (owner.progressTicker != null && owner.currentTimeView != null) {
							owner.progressTicker.stop();
							owner.currentTimeView.setVisibility(View.VISIBLE);
						}
						if (owner.statusText == null || owner.statusText.equals(owner.getString(R.string.no_track))) {
							// Keep the current text.
						} else {
							owner.setTrackTitle("");
						}
						break;
					default:
						break;
					}
					// The list is redrawn after every state change so the rows can reflect the new
					// state.
					BaseAdapter adapter = (BaseAdapter)owner.getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else if ("com.mivorio.dev245803.app282511.broadcast.POSITION_CHANGED".equals(action)) {
					// Without a seek bar only the time text follows the position.
					if (owner.seekBar != null) {
						int seekPosition = intent.getIntExtra("com.mivorio.dev245803.app282511.extra.SEEK_POSITION", 0);
						owner.seekBar.setProgress(seekPosition);
						owner.setTimeText(TimeFormatter.format(seekPosition));
					} else {
						int seekPosition = intent.getIntExtra("com.mivorio.dev245803.app282511.extra.SEEK_POSITION", 0);
						owner.setTimeText(TimeFormatter.format(seekPosition));
					}
				} else if ("com.mivorio.dev245803.app282511.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					String text = intent.getStringExtra("com.mivorio.dev245803.app282511.extra.NOW_PLAYING_TEXT");
					// Empty text becomes the no_track string. While the service is stopped, any
					// other text is blanked unless the screen already shows no_track.
					if (text == null || text.length() == 0) {
						// Display the default stopped text.
						text = owner.getString(R.string.no_track);
					} else {
						if (owner.audioService != null && owner.audioService.getState() == PlaybackState.Stopped) {
							// While stopped, clear the track text unless
							// no track is shown.
							if (owner.statusText != null && !owner.statusText.equals(owner.getString(R.string.no_track))) {
								text = "";
							}
						}
					}
					owner.setTrackTitle(text);
				} else if ("com.mivorio.dev245803.app282511.broadcast.TRACK_CHANGED".equals(action)) {
				} else if ("com.mivorio.dev245803.app282511.broadcast.ERROR".equals(action)) {
					String text = intent.getStringExtra("com.mivorio.dev245803.app282511.extra.ERROR_MESSAGE");
					// A null error message leaves the title unchanged.
					if (text != null) {
						owner.setTrackTitle(text);
					}
				}
			}
		}
	}

	public class SetRingtoneReceiver extends BroadcastReceiver {
		/**
		 * Registered in onStart for the ringtone-set and error broadcasts of SetRingtoneService.
		 */
		final Radio38720 owner;

		public SetRingtoneReceiver(Radio38720 owner) {
			this.owner = owner;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev245803.app282511.SetRingtoneService.RINGTONE_SET".equals(action)) {
			} else if ("com.mivorio.dev245803.app282511.SetRingtoneService.ERROR".equals(action)) {
			}
		}
	}

	public class PlaylistManagerReceiver extends BroadcastReceiver {
		final Radio38720 owner;

		public PlaylistManagerReceiver(Radio38720 owner) {
			this.owner = owner;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev245803.app282511.Radio38720.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Computed before owner.playlist is replaced, so it compares the service's
				// playlist with the playlist shown before this load.
				boolean compatibleMediaService = (owner.audioService != null
					&& (owner.audioService.getPlaylist() == null
					|| owner.audioService.getPlaylist().isCompatible(owner.playlist)));
				RepeatMode repeatMode = RepeatMode.OFF;
				PlaylistMode playlistMode = owner.currentPlaylistMode();
				// Restore and activate the playlist.
				Playlist loadedPlaylist = intent.getParcelableExtra("com.mivorio.dev245803.app282511.PlaylistManager.extra.PLAYLIST");
				if (loadedPlaylist != null) {
					// The loaded playlist always starts with repeat OFF and the stored shuffle
					// mode. It is then synced with the service, bound to the list and saved again.
					owner.playlist = loadedPlaylist;
					owner.playlist.setRepeatMode(repeatMode);
					owner.playlist.setPlaylistMode(playlistMode);
					owner.syncServicePlaylist(owner.playlist);
					owner.bindListAdapter(owner.getListView());
					// Save the last version of the playlist.
	    			owner.savePlaylist();
					// A service with no playlist or a compatible one is also given the new
					// playlist and prepared.
					if (compatibleMediaService) {
						owner.audioService.setPlaylist(owner.playlist);
						owner.audioService.prepare();
					}
					owner.refreshPlaybackUi();
					// Restart polling.
					if (owner.audioService != null && owner.isPlaybackSessionActive()) {
						// A session that is still paused gets its blinking time back.
						if (owner.audioService.getState() == PlaybackState.Paused) {
		    				if (owner.progressTicker != null) {
		    					owner.progressTicker.start();
		    				}
						}
					}
				}
			} else if ("com.mivorio.dev245803.app282511.Radio38720.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// When there is no usable saved copy, the playlist is built by expansion instead.
				owner.expandPlaylist();
			} else if ("com.mivorio.dev245803.app282511.Radio38720.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				// Replace the playlist.
				boolean compatibleMediaService = (owner.audioService != null
					&& (owner.audioService.getPlaylist() == null
					|| owner.audioService.getPlaylist().isCompatible(owner.playlist)));
				RepeatMode repeatMode = RepeatMode.OFF;
				PlaylistMode playlistMode = owner.currentPlaylistMode();
				Playlist loadedPlaylist = intent.getParcelableExtra("com.mivorio.dev245803.app282511.PlaylistManager.extra.PLAYLIST");
				// Same replacement as for a load, but without saving here, since expandPlaylist
				// asks the manager to save after expanding.
				if (loadedPlaylist != null) {
					owner.playlist = loadedPlaylist;
					owner.playlist.setRepeatMode(repeatMode);
					owner.playlist.setPlaylistMode(playlistMode);
					owner.syncServicePlaylist(owner.playlist);
					owner.bindListAdapter(owner.getListView());
					if (compatibleMediaService) {
						owner.audioService.setPlaylist(owner.playlist);
						owner.audioService.prepare();
					}
				}
				// The spinner is hidden even when the broadcast carries no playlist.
				owner.hideRefreshProgress();
			} else if ("com.mivorio.dev245803.app282511.Radio38720.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			} else if ("com.mivorio.dev245803.app282511.Radio38720.PlaylistManager.broadcast.ERROR".equals(action)) {
				String statusString = intent.getStringExtra("com.mivorio.dev245803.app282511.PlaylistManager.extra.STATUS");
				if (statusString != null) {
					// STATUS must be the exact name of a PlaylistManagerStatus constant, since valueOf
					// throws for any other string. Only ERROR_EXPANDING ends the refresh
					// indicator, and other errors leave it as it is.
					PlaylistManagerStatus statusCode = PlaylistManagerStatus.valueOf(statusString);
					switch (statusCode) {
					case ERROR_EXPANDING:
						owner.hideRefreshProgress();
						break;
					default:
						break;
					}
				}
			}
		}
	}

	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		Radio38720 owner;

		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}
}
