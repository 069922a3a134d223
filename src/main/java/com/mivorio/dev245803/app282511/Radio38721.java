/*
 * Shows the stations of a playlist built from resource arrays and plays them through a bound
 * AudioService, mirroring the service's state in the play and pause buttons, title text and time
 * text. Loading, expanding and saving the playlist are requests to Radio38721_PlaylistManager,
 * whose results come back as broadcasts that replace the playlist field, attach it to the service
 * and rebind the list adapter. onStart binds both services and registers three receivers, and
 * onStop undoes each of these. Track info dialog state lives in fields and the saved instance
 * state, so it survives recreation.
 */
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
import android.os.Build;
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
import android.widget.ListAdapter;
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
 * Activity that lists the radio stations of a {@link Playlist} and controls playback through the
 *  {@link AudioService}.
 *  <br><br>
 *  It shows the current track, provides play, pause and stop controls, shows track info in a dialog
 *  and lets the user share a track or set it as ringtone, notification sound or alarm sound.
 */
public class Radio38721 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Managed dialog ids passed to showDialog and switched on in onCreateDialog and
	 * onPrepareDialog; the last two are package-visible so other classes of the package can refer
	 * to them.
	 */
	private static final int DIALOG_ABOUT			= 0;
	static final int DIALOG_TRACK_INFO		= 2;
	static final int DIALOG_GETTING_TRACK	= 3;

	
	/**
	 * Prefix of the playlist id built in onCreate and expandPlaylist, and the asset folder used by
	 * onPrepareDialog when no playlist is attached.
	 */
	private static final String AUDIO_FOLDER	= "Radio38721";

	/**
	 * Shared preferences file for PLAYLIST_MODE and REPEAT_MODE; list position and player state go
	 * to getPreferences() instead, a different file.
	 */
	private static final String PREFS_NAME		= "com.mivorio.dev245803.app282511.AudioActivity";
	
	/**
	 * Looked up lazily by setTrackTitle. playTrackAt and onStop set it to null, and
	 * updateNowPlaying treats null as the signal to fetch the title from the service again.
	 */
	private TextView					trackTitleView;
	/**
	 * Looked up lazily by setTimeText; while it is still null, stopTimeBlink does nothing.
	 */
	TextView							timeCurrentView;
	
	/**
	 * Last text given to setTrackTitle. The Stopped and now-playing branches compare it with
	 * R.string.no_track to decide whether to blank the title, and it is saved as StatusText.
	 */
	String statusText;
	
	/**
	 * Inflated for DIALOG_TRACK_INFO in onCreateDialog, filled by onPrepareDialog and read for its
	 * scroll offset by onSaveInstanceState.
	 */
	private View						trackInfoView;
	////////////////////////////////////////////////////////////////////////////////////
	// Track info dialog persistence variables
	boolean showingTrackInfo;
	/**
	 * Texts shown by the track info dialog; onPrepareDialog hides the heading, line and text of
	 * any that is null or empty, and all are saved and restored across recreation.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Scroll offset of the dialog's scroll view; onSaveInstanceState captures it only while
	 * showingTrackInfo, and updateTrackInfoView resets it to 0.
	 */
	int trackInfoScrollY;

	/**
	 * -1 means not yet resolved; onCreate replaces it with ActionBarHelper.getThemeId, and it then
	 * themes the action bar and names the station in share texts.
	 */
	int themeColor = -1;
	
	/**
	 * The task currently loading track info; onDestroy cancels it, and resetTrackInfo or a failed
	 * asset open clears it.
	 */
	Cancelable	trackInfoLoader;
	
	private ImageView backgroundFrosting;
	/**
	 * Each is looked up by id when still null; updatePlayPauseButtons keeps exactly one of play
	 * and pause visible.
	 */
	private ImageButton playButton, pauseButton, stopButton;

	///////////////////////////////////////////////////////////////////////////////
	
	AudioService audioService;
	/**
	 * Refreshed from PodcastPreferences on each onStart.
	 */
	private PlaybackSource streamMode = PlaybackSource.STREAM;
	/**
	 * Created once by showToast and reused, so a new message replaces the shown text instead of
	 * queueing another toast.
	 */
	private Toast statusToast = null;
	
	/**
	 * onStart binds only when both this and serviceBinding are false, and onStop clears both only
	 * after an actual unbind.
	 */
	boolean serviceBound = false;
	private boolean serviceBinding = false;

	/**
	 * Each flag gates both the context menu entry and its handler; with these initial values the
	 * context menu offers Track Info and Share only.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean shareAllowed = true;
	/**
	 * Decides in onCreateOptionsMenu whether the share item gets a ShareActionProvider or is
	 * removed from the menu.
	 */
	private boolean shareEnabled = false;
	/**
	 * Non-null only when the last onCreateOptionsMenu kept the refresh item; showProgress and
	 * hideProgress swap its action view.
	 */
	private MenuItem refreshItem;
	/**
	 * Set when showProgress runs before the menu exists; onCreateOptionsMenu replays the progress
	 * once refreshItem is found, and the flag is saved in instance state.
	 */
	private boolean progressPending;
	/**
	 * Whether the options menu keeps its refresh item; onCreate sets it when the playlist needs
	 * expansion.
	 */
	private boolean needRefreshAction;
	/**
	 * Controls whether onCreate loads from the saved file, whether onRestart reloads, and whether
	 * onStop saves the playlist.
	 */
	private boolean playlistExpandable;
	AudioCache	audioCache;

	/**
	 * Cancelled and cleared in onStop.
	 */
	private Radio38721CacheSyncTask loadTask;

	/**
	 * The activity's own playlist, replaced whole by PlaylistManagerReceiver; it can differ from
	 * the service's playlist, which isPlaylistActive checks.
	 */
	Playlist playlist;
	////////////////////////////////////////////////////////
	AudioCacheService audioCacheService;
	boolean cacheBound;
	///////////////////////////////////////////////////////
	
	private boolean configChanging;
	
	/**
	 * Can be null; onStop clears it and the Stopped broadcast looks it up again.
	 */
	SeekBar seekBar;
	/**
	 * Added to list positions to get playlist indexes; at its initial 0, list position 3 maps to
	 * playlist index 3.
	 */
	private int listOffset;
	/**
	 * Carries the list's saved state from onRestoreInstanceState to onResume, where it is applied
	 * once and cleared.
	 */
	private Parcelable listState;
	boolean timeHidden = false;
	/**
	 * Item whose info is being fetched; set before DIALOG_GETTING_TRACK is shown and saved as
	 * GettingTrackInfo so a recreated activity resumes the request.
	 */
	AudioItem trackItem;
	//////////////////////////////////////////////////
	
    private final Handler	handler = new Handler();
    /**
     * Handles the playlist manager's broadcasts, registered in onStart and unregistered in onStop;
     * loaded or expanded playlists replace activity.playlist and are pushed to the list and the
     * service.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver 
	{
		final Radio38721 activity;
	
		public PlaylistManagerReceiver(Radio38721 activity) 
		{
			super();
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) 
		{
			String action = intent.getAction();

			if("com.mivorio.dev245803.app282511.Radio38721.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				boolean useNewAudioItems = false;
				
				if(activity.audioService != null) {
					Playlist p = activity.audioService.getPlaylist();
					if(p == null || p.isCompatible(activity.playlist)) {
						/* 
						 * Only use the new audio items if the playlist is not
						 *  currently attached or if the currently-attached
						 *  one is the same as the one that was just loaded.
						 */
						useNewAudioItems = true;
					}
				}
				// A missing extra leaves the current playlist and list untouched.
				Playlist sourcePlaylist = (Playlist)intent.getParcelableExtra("com.mivorio.dev245803.app282511.PlaylistManager.extra.PLAYLIST");
				if(sourcePlaylist != null) {
					activity.playlist = sourcePlaylist;
					// Repeat mode is reset to OFF and the playlist mode reread from preferences
					// each time, so stored shuffle state overrides what was loaded.
					activity.playlist.setRepeatMode(RepeatMode.OFF);
					activity.playlist.setPlaylistMode(activity.getPlaylistMode());
					// applyPlaylist carries the service's selection and player state over to the
					// new playlist before the list is rebound.
					activity.applyPlaylist(activity.playlist);

					activity.updateListAdapter(activity.getListView());
					// Writes the loaded playlist back through the manager's SAVE action.
					activity.savePlaylist();
					// useNewAudioItems is true only when audioService is non-null, so these calls
					// cannot reach a null service.
					if(useNewAudioItems) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.prepare();
					}
					activity.updateNowPlaying();

					// When the service is paused on this playlist, the time text blink restarts,
					// matching the Paused broadcast.
					if(activity.audioService != null && activity.isPlaylistActive()) {
						PlaybackState	state = activity.audioService.getState();
						if(state == PlaybackState.Paused) {
							if(activity.progressController != null) {
								activity.progressController.start();
							}
						}
					}
				}
			}
			else if("com.mivorio.dev245803.app282511.Radio38721.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// No saved playlist could be loaded, so the playlist is rebuilt from the resource
				// arrays, which also shows progress.
				activity.expandPlaylist();
			}
			else if("com.mivorio.dev245803.app282511.Radio38721.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				// Same handling as PLAYLIST_LOADED except that nothing is saved here and
				// now-playing is not refreshed; progress is hidden even when the extra is missing.
				boolean useNewAudioItems = false;

				if(activity.audioService != null) {
					Playlist p = activity.audioService.getPlaylist();
					if(p == null || p.isCompatible(activity.playlist)) {
						useNewAudioItems = true;
					}
				}
				Playlist sourcePlaylist = (Playlist)intent.getParcelableExtra("com.mivorio.dev245803.app282511.PlaylistManager.extra.PLAYLIST");
				if(sourcePlaylist != null) {
					activity.playlist = sourcePlaylist;
					activity.playlist.setRepeatMode(RepeatMode.OFF);
					activity.playlist.setPlaylistMode(activity.getPlaylistMode());
					activity.applyPlaylist(activity.playlist);

					activity.updateListAdapter(activity.getListView());
					if(useNewAudioItems) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.prepare();
					}
				}
				activity.hideProgress();
			}
			else if("com.mivorio.dev245803.app282511.Radio38721.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			}
			else if("com.mivorio.dev245803.app282511.Radio38721.PlaylistManager.broadcast.ERROR".equals(action)) {
				// Only a status extra naming a PlaylistManagerStatus constant is handled; a null
				// extra is ignored.
				String statusStr = intent.getStringExtra("com.mivorio.dev245803.app282511.PlaylistManager.extra.STATUS");
				if(statusStr != null) {
					// The status extra must be the exact name of a PlaylistManagerStatus constant;
					// valueOf throws IllegalArgumentException for any other string.
					PlaylistManagerStatus status = PlaylistManagerStatus.valueOf(statusStr);
					// Only ERROR_EXPANDING hides the progress indicator; other statuses leave the
					// screen unchanged.
					switch(status) {
						case ERROR_EXPANDING:
							activity.hideProgress();
							break;
						default:
							break;
					}
				}
			}
		}
	};
    
	private PlaylistManagerReceiver playlistManagerReceiver;
	
	/**
	 * Handles playback broadcasts from AudioService; every action is ignored unless
	 * isPlaylistActive, so a service playing another playlist leaves this screen alone.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver 
	{
		final Radio38721 activity;
		
		public AudioServiceReceiver(Radio38721 activity) 
		{
			super();
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) 
		{
			String action = intent.getAction();
			if(activity.isPlaylistActive()) {
				if("com.mivorio.dev245803.app282511.broadcast.STATE_CHANGED".equals(action)) {
					String stateStr = intent.getStringExtra("com.mivorio.dev245803.app282511.extra.STATE");
					
					// valueOf throws IllegalArgumentException for an unknown name and
					// NullPointerException when the STATE extra is missing.
					PlaybackState state = PlaybackState.valueOf(stateStr);
					switch(state) {
					// Preparing shows the pause button, stops the blink and resets the seek bar
					// and time to zero.
					case Preparing:
						if(activity.audioService != null) {
							String titleString = activity.audioService.getCurrentTrackTitle();
							activity.setTrackTitle(titleString); 
						}
						activity.updatePlayPauseButtons(true);
						activity.stopTimeBlink();
						if(activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setTimeText("0:00");
						break;
					// Paused shows the play button and starts the blinking time text.
					case Paused:
						activity.updatePlayPauseButtons(false);
						if(activity.progressController != null) {
							activity.progressController.start();
						}
						break;
					case Playing:
						activity.updateNowPlaying();
						activity.updatePlayPauseButtons(true);
						activity.stopTimeBlink();
						break;
					case Stopped:
						// The seek bar may have been cleared by onStop, so it is looked up again
						// before being reset.
						if(activity.seekBar == null) {
							activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
						}
						if(activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setTimeText("0:00");
						activity.updatePlayPauseButtons(false);
						activity.stopTimeBlink();
						if(activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
							// If playback stops for some unknown reason, and there is a status string,
							// don't display "No track selected."
							activity.setTrackTitle("");
						}
						break;
					default:
						break;
					}
					// Every handled state change redraws the rows so they reflect the new playback
					// state.
					BaseAdapter ad = (BaseAdapter)activity.getListAdapter();
					if(ad != null) {
						ad.notifyDataSetChanged();
					}
				}
				else if("com.mivorio.dev245803.app282511.broadcast.TRACK_CHANGED".equals(action)) {
				}
				else if("com.mivorio.dev245803.app282511.broadcast.POSITION_CHANGED".equals(action)) {
					// The position extra defaults to 0 and is formatted by TimeFormatter; the seek
					// bar moves only when it exists, while the time text is updated in both
					// branches.
					if(activity.seekBar != null) {
						final int position = intent.getIntExtra("com.mivorio.dev245803.app282511.extra.SEEK_POSITION", 0);
						activity.seekBar.setProgress(position);
						activity.setTimeText(TimeFormatter.format(position));
					}
					else {
						final int position = intent.getIntExtra("com.mivorio.dev245803.app282511.extra.SEEK_POSITION", 0);
						activity.setTimeText(TimeFormatter.format(position));
					}
				}
				else if("com.mivorio.dev245803.app282511.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					// Empty text falls back to the no-track string; while stopped with some other
					// status showing, the title is blanked instead, like the Stopped branch.
					String text = intent.getStringExtra("com.mivorio.dev245803.app282511.extra.NOW_PLAYING_TEXT");
					if(text == null || text.length() == 0) {
						text = activity.getString(R.string.no_track);
					}
					else if(activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped
							&& activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						text = "";
					}
					activity.setTrackTitle(text);
				}
				else if("com.mivorio.dev245803.app282511.broadcast.ERROR".equals(action)) {
					// The message becomes the title and statusText, which later Stopped and
					// now-playing broadcasts compare against the no-track string.
					String errorMessage = intent.getStringExtra("com.mivorio.dev245803.app282511.extra.ERROR_MESSAGE");
					if(errorMessage != null) {
						activity.setTrackTitle(errorMessage); 
					}
				}
			}
		}
	};
	private AudioServiceReceiver audioServiceReceiver;
	
	/**
	 * Registered in onStart for the results of the SetRingtoneService that setTrackAsSound starts.
	 */
	public class SetRingtoneReceiver extends BroadcastReceiver 
	{
		final Radio38721 activity;
		
		public SetRingtoneReceiver(Radio38721 activity) 
		{
			super();
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) 
		{
			String action = intent.getAction();

			if("com.mivorio.dev245803.app282511.SetRingtoneService.RINGTONE_SET".equals(action)) {
			}
			else if("com.mivorio.dev245803.app282511.SetRingtoneService.ERROR".equals(action)) {
			}
		}
	};
	private SetRingtoneReceiver setRingtoneReceiver;
	
	public class AudioCacheServiceReceiver extends BroadcastReceiver 
	{
		Radio38721 activity;

		@Override
		public void onReceive(Context context, Intent intent) 
		{
		}
	};
	
	////////////////////////////////////////////////////////
	
	/**
	 * Connection to the {@link AudioService}.
	 */
	private ServiceConnection audioConnection = new Radio38721AudioServiceConnection(this);
	
	/**
	 * Connection to the {@link AudioCacheService}.
	 */
	private ServiceConnection cacheConnection = new Radio38721CacheServiceConnection(this);

	/**
	 * Drives Radio38721BlinkTask; started while playback is paused and stopped by stopTimeBlink.
	 */
	PeriodicTask progressController = new PeriodicTask(new Radio38721BlinkTask(this));

	/**
	 * Posted on the time view by updateNowPlaying, one second after playback is seen running.
	 */
	Runnable positionUpdater = new Radio38721ProgressUpdater(this);

	////////////////////////////////////////////////////////

	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		// From SDK 33 on, the receiver is registered as not exported, so only broadcasts from this
		// app reach it.
		if(Build.VERSION.SDK_INT >= 33) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		}
		else {
			registerReceiver(receiver, filter);
		}
	}

	private String buildNowPlayingText(AudioItem item) {
		// Built as prefix, title, optional parenthetical and URI; for title Jazz, no album, artist
		// Ann, year 1999 and a URI, the result is the listening_to text, then Jazz (Ann, 1999) and
		// the URI. A null item, or one with neither title nor URI, gives an empty string.
		String result = "";
		
		if(item != null) {
			String prefix = getString(R.string.listening_to);
			
			String title = item.getTitle();
			if(title != null && title.length() > 0) {
				result = prefix + " " + title;
				
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();
				
				boolean showAlbum = album != null && album.length() > 0;
				boolean showArtist = artist != null && artist.length() > 0;
				boolean showYear = year != null && year.length() > 0;
				
				// Album, artist and year are joined with commas in that order, and the parentheses
				// appear only when at least one of them is non-empty.
				if(showAlbum || showArtist || showYear) {
					result += " (";
					
					if(showAlbum) {
						result += album;
						if(showArtist) {
							result += ", " + artist;
						}
						if(showYear) {
							result += ", " + year;
						}
					}
					else if(showArtist) {
						result += artist;
						if(showYear) {
							result += ", " + year;
						}
					}
					else if(showYear) {
						result += year;
					}
					result += ")";
				}
				// The URI follows the parenthetical; result is non-empty here because the prefix
				// was already added.
				if(item.hasUri()) {
					if(result.length() > 0) {
						result += " ";
					}
					result += item.getUri();
				}
			}
			else {
				// Without a title, only the prefix and a non-empty URI are used.
				String uri = item.getUri();
				if(uri != null && uri.length() > 0) {
					result = prefix + " " + item.getUri();
				}
			}
		}

		return result; 
	}

	private void setTrackAsSound(int trackIndex, int type) {
		// Checks run in order: external storage mounted, playlist attached, index valid, item not
		// a live stream and, for ringtones, a phone radio present; each failure shows its own
		// toast and success hands the item to SetRingtoneService.
		String state = Environment.getExternalStorageState();
		if(Environment.MEDIA_MOUNTED.equals(state)) {
			if(playlist != null) {
				AudioItem item = null;

				// An invalid index leaves item null, which leads to the
				// could-not-get-selected-item toast.
				if(playlist.isValidIndex(trackIndex)) {
					item = playlist.getItem(trackIndex);
				}
				if(item != null) {
					if(item.getSource().isStream()) {
						String s = getString(R.string.unable_to_set_live_stream, getSoundTypeName(type));
						Toast.makeText(this, s, Toast.LENGTH_LONG).show();
					}
					else {
						boolean okToSetRingtone = true;
						
						/* 
						 * Check the device's phone type.  If it's on Wi-Fi, ringtones won't work, so
						 * don't allow it
						 */
						TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
						// Without a TelephonyManager, okToSetRingtone stays true.
						if(tm != null) {
							int phoneType = tm.getPhoneType();
							okToSetRingtone = phoneType != TelephonyManager.PHONE_TYPE_NONE;
						}

						// Only the ringtone type is refused on devices without a phone radio;
						// notification and alarm sounds still go ahead.
						if(!okToSetRingtone && type == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						}
						else {
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.mivorio.dev245803.app282511.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.mivorio.dev245803.app282511.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("com.mivorio.dev245803.app282511.SetRingtoneService.RINGTONE_TYPE", type);
							startService(intent);
						}
					}
				}
				else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_attached_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else {
			// getSoundTypeName throws for a type other than ringtone, notification or alarm, so
			// even this error path needs a valid type.
			String s = getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type));
			Toast.makeText(this, s, Toast.LENGTH_LONG).show();
		}
	}

	private void loadPlaylist(long maxAgeMillis) {
		// Asks the manager to load the playlist JSON file with the given maximum age;
		// PlaylistManagerReceiver reacts to the resulting loaded or not-loaded broadcast.
		Intent intent = new Intent("com.mivorio.dev245803.app282511.Radio38721.PlaylistManager.action.LOAD", null, this, Radio38721_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev245803.app282511.PlaylistManager.extra.FILENAME", "Radio38721_playlist.json");
		intent.putExtra("com.mivorio.dev245803.app282511.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}
	
	void updateListAdapter(ListView list) 
	{
		if(list != null) {
			ListAdapter ad = getListAdapter();
			if(ad == null) {
				ad = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio38721);
				setListAdapter(ad);
			}
			else {
				// Got a new playlist from the intent.
				PlaylistAdapter ppad = (PlaylistAdapter)ad;
				if(ppad != null) {
					ppad.setPlaylist(playlist);
				}
			}
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if(prefs != null) {
				int pos = prefs.getInt("listIndex", 0);
				
				int top = prefs.getInt("listTop", 0);
				// Restore the position.
				final int fpos = pos;
				final int ftop = top;
				// The position is applied to getListView(), the list the adapter is attached to,
				// whatever list was passed in.
				getListView().setSelectionFromTop(fpos, ftop);
			}
		}
	}
	
	private void setPlaylistMode(PlaylistMode mode, String message) {
		// The mode is set on both the activity's and the service's playlist and stored as
		// PLAYLIST_MODE, so getPlaylistMode and later loads return it; a null or empty message
		// shows no toast.
		if(playlist != null) {
			playlist.setPlaylistMode(mode);
		}
		Playlist p = null;
		if(audioService != null) {
			p = audioService.getPlaylist();
		}
		if(p != null) {
			p.setPlaylistMode(mode);
		}
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if(prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if(editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if(message != null && message.length() > 0) {
			showToast(message);
		}
	}
	
	private void setRepeatMode(RepeatMode mode, String message) {
		// The mode goes to the service, then to the activity's playlist, then to REPEAT_MODE in
		// preferences; loaded playlists are reset to OFF by PlaylistManagerReceiver regardless.
		if(audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if(playlist != null) {
			playlist.setRepeatMode(mode);
		}
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if(prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if(editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if(message != null && message.length() > 0) {
			showToast(message);
		}
	}
	
	private void showToast(String message) {
		// Null or empty messages are dropped without creating the toast.
		if(message != null && message.length() > 0) {
			if(statusToast == null) {
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT); 
			}
			if(statusToast != null) {
				statusToast.setText(message);
				statusToast.show();
			}
		}
	}
	
	void updatePlayPauseButtons(boolean serviceIsActive) {
		// Both the argument and isPlaylistActive must hold, so a service busy with another
		// playlist still shows Play here.
		boolean isActive = serviceIsActive && isPlaylistActive();
		if(playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if(playButton != null) {
			if(isActive) {
				playButton.setVisibility(View.GONE);
			}
			else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if(pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if(pauseButton != null) {
			if(isActive) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Returns true if the cache service holds a local file for the given URI.
	 */
	boolean isCachedFileAvailable(String uri) {
		// The checks short-circuit, so getFilePath is reached only with a bound service and a
		// non-empty URI.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}
	
	private void playTrackAt(int trackIndex) 
	{
		if(playlist != null) {
			playlist.selectIndex(trackIndex);
		}
		
		ListAdapter ad = getListAdapter();
		AudioItem	item = (AudioItem)ad.getItem(trackIndex);
		if(item != null) {
			// Start playback
			if(audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.prepare();
				audioService.setAutoPlay(false);
				
				// setPackage makes the intent explicit to this app, which startService requires
				// for service intents on current Android versions.
				Intent	intent = new Intent(audioService.getPlayAction()).setPackage(getPackageName());
				intent.putExtra("com.mivorio.dev245803.app282511.extra.TRACK_INDEX", trackIndex);
				startService(intent);

				// Clearing the view makes the next updateNowPlaying refresh the title from the
				// service.
				trackTitleView = null;
				// When unbound, the play intent itself is used to bind and the connection callback
				// continues; when bound, the screen is refreshed straight away.
				if(!serviceBound) {
					serviceBinding = true;
					bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
				}
				else {
					updateNowPlaying();
				}
			}
		}
	}

	/**
	 * Applies the state of the playlist attached to the {@link AudioService} to the given playlist
	 *  and attaches the given playlist to the service.
	 */
	void applyPlaylist(Playlist playlistToApply) {
		if(audioService != null && playlistToApply != null) {
			// When the service holds a different playlist than the field playlist, the selection
			// is carried over: keep the service's index if it points at the playing item, else
			// look the playing item up in the new playlist by item, then by URI. For example, the
			// playing station at index 5 of the new list gets index 5 selected.
			Playlist current = audioService.getPlaylist();
			if(current != null) {
				if(!current.matches(playlist)) {
					// An incompatible service playlist stops here, so the new playlist is not
					// attached to the service.
					if(!current.isCompatible(playlistToApply)) {
						return;
					}
					int index = current.getCurrentIndex();
					if(index == -1 || !AudioItem.isSameTrack(current.getItem(index), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if(currentItem != null) {
							index = playlistToApply.indexOf(currentItem);
							if(index == -1) {
								index = playlistToApply.indexOf(currentItem.getUri());
							}
						}
						else {
							index = -1;
						}
					}
					if(playlistToApply.isValidIndex(index)) {
						playlistToApply.selectIndex(index);
					}
				}
				// The service's player state is copied across whether or not the index was mapped.
				playlistToApply.setPlayerState(audioService.getState());
			}
			// Reached when the service had no playlist or a compatible one.
			audioService.setPlaylist(playlistToApply);
			audioService.prepare();
		}
	}

	void setTimeText(String text) {
		// Looks the time view up on first use; with no such view in the layout, the text is
		// dropped.
		if(timeCurrentView == null) {
			timeCurrentView = (TextView)findViewById(R.id.time_current);
		}
		if(timeCurrentView != null) {
			timeCurrentView.setText(text);
		}
	}

	/**
	 * Stops the blinking of the time text and makes it visible again.
	 */
	void stopTimeBlink() {
		// Both must be non-null, so if the time view was never looked up the blink is not stopped.
		if(progressController != null && timeCurrentView != null) {
			progressController.stop();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}
	
	private String getSoundTypeName(int type) {
			// Maps the three RingtoneManager types to display names for toasts; any other value
			// throws IllegalArgumentException.
			String result = "";
			switch(type) {
			case RingtoneManager.TYPE_RINGTONE:
				result = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				result = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				result = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
			}
			return result;
	}

	void setTrackTitle(String text) {
		// statusText is updated even when the title view cannot be found.
		statusText = text;
		if(trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if(trackTitleView != null) {			
			trackTitleView.setText(text);
		}
	}

	/**
	 * This method asks the playlist manager service to expand the playlist
	 *  from the track resource arrays.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev245803.app282511.Radio38721.PlaylistManager.action.EXPAND", null, this, Radio38721_PlaylistManager.class);
		
		Playlist trackList = new PlaylistBuilder(this)
			.setId(AUDIO_FOLDER + "/radio_playlist_282511_245803_38721")
			.setExpandMode(ExpandMode.AUTOMATIC)
			.setPlaylistMode(getPlaylistMode())
			.setRepeatMode(RepeatMode.OFF)
			.setClassName(getClass().getName())
			.build();
		
		// If the builder yields nothing, a toast is shown and the list is rebound to the current
		// playlist.
		if(trackList != null) {
			intent.putExtra("com.mivorio.dev245803.app282511.PlaylistManager.extra.PLAYLIST", trackList);
			intent.putExtra("com.mivorio.dev245803.app282511.PlaylistManager.extra.FILES_RES_ID", R.array.Radio38721_track_files);
			intent.putExtra("com.mivorio.dev245803.app282511.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio38721_track_titles);
			intent.putExtra("com.mivorio.dev245803.app282511.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio38721_track_descriptions);
			intent.putExtra("com.mivorio.dev245803.app282511.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio38721_track_types);
			intent.putExtra("com.mivorio.dev245803.app282511.PlaylistManager.extra.FILENAME", "Radio38721_playlist.json");
			intent.putExtra("com.mivorio.dev245803.app282511.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showProgress();
		}
		else {
			Toast.makeText(this, "Unable to expand playlist." , Toast.LENGTH_LONG).show();
			ListView list = getListView();
			updateListAdapter(list);
		}
	}
	
	final PlaylistMode getPlaylistMode() {
		// Reads PLAYLIST_MODE with SEQUENTIAL as default; valueOf throws if the stored string is
		// not a constant name.
		PlaylistMode mode = PlaylistMode.valueOf(getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString("PLAYLIST_MODE", "SEQUENTIAL"));
		if(mode == null) {
			if(playlist != null) {
				mode = playlist.getPlaylistMode();
			}
			else if(audioService != null) {
				mode = audioService.getPlaylistMode();
			}
			else {
				mode = PlaylistMode.SEQUENTIAL;
			}
		}
		return mode;
	}
	
	private void savePlaybackState() {
		// Stores the first visible row and its pixel top, for example row 4 with top -30, which
		// updateListAdapter restores with setSelectionFromTop(4, -30); player state and current
		// index are added only when a playlist exists.
		ListView list = getListView();
		
		int index = list.getFirstVisiblePosition();
		
		int y = 0;
		
		View v = list.getChildAt(0);
		if(v != null) {
			y = v.getTop();
		}
		
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if(prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if(editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", y);

				if(playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());				
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				
				// commit writes synchronously, so the values are on disk before the expand or
				// pause that follows.
				editor.commit();
			}
		}
	}
	
	final boolean isPlaylistActive() {
		// True only when a service is bound and the activity's playlist is compatible with the
		// service's, which may be null.
		Playlist p = null;
		if(audioService != null) {
			p = audioService.getPlaylist();
		}
		return audioService != null && playlist != null && playlist.isCompatible(p);
	}
	
	/**
	 * This method builds the share intent from the current track, or from the station name
	 *  if there is no track text.
	 */
	private Intent buildShareIntent() {
		String musicString = "";

		if(audioService != null && audioService.isActive()) {
			String title = audioService.getCurrentTrackTitle();
			// The no-track placeholder is not shared as a title.
			if(title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
				musicString = getString(R.string.listening_to) + " " + title;
			}
			AudioItem item = audioService.getCurrentItem();
			if(item != null && item.hasUri()) {
				if(musicString.length() > 0) {
					musicString += " ";
				}
				musicString += item.getUri(); 
			}
		}
		else if(playlist != null && playlist.getCurrentIndex() != -1) {		
			// Used only when the service is inactive and the playlist has a selection.
			AudioItem item = playlist.getCurrentItem();
			musicString = buildNowPlayingText(item);					
		}
		if(musicString.length() == 0) {
			 // Any path that produced no text falls back to the theme's station name.
			 String stationName = ActionBarHelper.getThemeTitle(this, themeColor);
			 musicString = getString(R.string.listening_to) + " " + stationName;
		}
		Intent result = new Intent(android.content.Intent.ACTION_SEND);
		result.setType("text/plain");
		result.putExtra(Intent.EXTRA_TEXT, musicString);
		return result;
	}

	private void showProgress() {
		// With no refresh item yet, the request is remembered and replayed by onCreateOptionsMenu.
		if(refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		}
		else {
			progressPending = true;
		}
	}
	
	/** The pending track-info request is over. */
	final void resetTrackInfo() {
		// The trackInfo text fields stay as they are, so the dialog can still show them.
		trackInfoLoader = null;
		trackItem = null;
	}

	/** New track info opens scrolled to its top. */
	final void updateTrackInfoView() {
		trackInfoScrollY = 0;
	}

	final void hideProgress() {
		// The pending flag is cleared even without a refresh item, so a later menu creation does
		// not start progress.
		if(refreshItem != null) {
			refreshItem.setActionView(null);
		}
		progressPending = false;
	}
	
	final void updateNowPlaying() {
		// Does nothing until a service is bound on this playlist; then it shows the title if
		// needed, the position or 0:00, and the matching buttons.
		if(audioService != null && isPlaylistActive()) {
			if(audioService.isActive()) {
				if(trackTitleView == null) {
					setTrackTitle(audioService.getCurrentTrackTitle());
				}

				int pos = audioService.getPosition();
				// A position of -1 is shown as 0:00.
				if(pos != -1) {
					setTimeText(TimeFormatter.format(pos));
				}
				else {
					setTimeText("0:00");
				}
				boolean isPlaying = audioService.isPlaying();
				if(isPlaying) {
					// Start the realtime position update.
					if(timeCurrentView != null) {
						// Posted on the time view so positionUpdater runs on the UI thread one
						// second later.
						timeCurrentView.postDelayed(positionUpdater, 1000);
					}
				}
			}
			else {
				setTimeText("0:00");
			}
			boolean isPlaying = audioService.isPlaying();
			// The buttons follow isPlaying, so a paused but active service shows Play.
			updatePlayPauseButtons(isPlaying);
		}
	}

	final void savePlaylist() {
		// Sends the current playlist to the manager's SAVE action under the same file name that
		// loadPlaylist reads.
		Intent intent = new Intent("com.mivorio.dev245803.app282511.Radio38721.PlaylistManager.action.SAVE", null, this, Radio38721_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev245803.app282511.PlaylistManager.extra.FILENAME", "Radio38721_playlist.json");
		intent.putExtra("com.mivorio.dev245803.app282511.PlaylistManager.extra.PLAYLIST", playlist);
		startService(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// The hook runs before super, which finishes the activity.
		ActivityHooks.onBack(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		if(v != null) {
			// Ids are compared in order; a null view or an unknown id does nothing.
			int id = v.getId();
			if(id == R.id.play) {
				// Start playback
				if(audioService != null) {
					// Play attaches the activity's playlist and starts at its current index, or 0
					// when no playlist exists.
					audioService.setPlaylist(playlist);
					audioService.prepare();
					Intent	intent = new Intent(audioService.getPlayAction()).setPackage(getPackageName());
					int track = 0;
					if(playlist != null) {
						track = playlist.getCurrentIndex();
					}
					intent.putExtra("com.mivorio.dev245803.app282511.extra.TRACK_INDEX", track);
					intent.putExtra("com.mivorio.dev245803.app282511.extra.PLAYER_TYPE", 3);
					startService(intent);
				}
			}
			else if(id == R.id.pause) {
				if(audioService != null) {
					// Pause and stop are sent even when the service holds another playlist.
					startService(new Intent(audioService.getPauseAction()).setPackage(getPackageName()));
				}
			}
			else if(id == R.id.stop) {
				if(audioService != null) {
					startService(new Intent(audioService.getStopAction()).setPackage(getPackageName()));
				}
			}
			else if(id == R.id.prev) {
				// With the service on this playlist the rewind action goes to the service;
				// otherwise only the local selection moves and the rows redraw.
				if(isPlaylistActive()) {
					startService(new Intent(audioService.getRewindAction()).setPackage(getPackageName()));
				}
				else if(playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if(adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if(id == R.id.next) {
				// Mirrors prev: skip action to the service, or a manual local advance.
				if(isPlaylistActive()) {
					startService(new Intent(audioService.getSkipAction()).setPackage(getPackageName()));
				}
				else if(playlist != null) {
					playlist.advance(AdvanceMode.MANUAL);
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if(adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if(id == R.id.indicator_shuffle_box) {
				// Toggles between SEQUENTIAL and SHUFFLE based on the stored preference, not on
				// the playlist itself.
				PlaylistMode mode = getPlaylistMode();
				if(mode == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
				}
				else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
				}
			}
			else if(id == R.id.indicator_repeat_box) {
				// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF; with no playlist the
				// cycle starts from OFF.
				RepeatMode mode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
				
				switch(mode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, "Repeating current song.");
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, "Repeat is off.");
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, "Repeating all songs.");
					break;
				default:
					break;
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem menuItem) {
		// The item id is the list position set in onCreateContextMenu, and the group id selects
		// the action; an item id of -1 goes to super.
		boolean result = true;
		final int index = menuItem.getItemId();
		if(index != -1) {
			// At offset 0, a long press on row 2 gives playlist index 2.
			int listIndex = listOffset + index;
			switch(menuItem.getGroupId()) {
			case 1:				// Ringtone
				if(ringtoneAllowed) {
					setTrackAsSound(listIndex, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:				// Notification sound
				if(notificationAllowed) {
					setTrackAsSound(listIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:				// Alarm sound
				if(alarmAllowed) {
					setTrackAsSound(listIndex, RingtoneManager.TYPE_ALARM);
				}
				break;
				
			case 4:				// Share
				if(shareAllowed) {					
					Intent shareIntent = null;
		       		// The text comes from the pressed item rather than the playing one, with the
		       		// station name as fallback.
		       		if(playlist != null) {
		       			AudioItem shareItem = playlist.getItem(listIndex);
		       			if(shareItem != null) {
		       				String trackInfoShareAppText = buildNowPlayingText(shareItem);
		       				if(trackInfoShareAppText.length() == 0) {
		       					String stationName = ActionBarHelper.getThemeTitle(this, themeColor);
		       					trackInfoShareAppText = getString(R.string.listening_to) + " " + stationName;
		       				}
				    		shareIntent = new Intent(android.content.Intent.ACTION_SEND);
				    		shareIntent.setType("text/plain");
				    		shareIntent.putExtra(Intent.EXTRA_TEXT, trackInfoShareAppText);
		       			}
		       			else {
		       				Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
		       			}
		       		}
		    		else {
		    			Toast.makeText(this, R.string.error_no_attached_playlist, Toast.LENGTH_LONG).show();
		       		}
		    		if(shareIntent != null) {
		    			startActivity(shareIntent);
		    		}
				}
				break;
			// Both branches store the item and open the progress dialog; onPrepareDialog picks the
			// loader by item type.
			case 6:				// Track Info
				if(playlist != null) {
					AudioItem trackItem = playlist.getItem(listIndex);
					if(trackItem != null) {
						if(trackItem.getSource().isStream()) {
							this.trackItem = trackItem;
							showDialog(DIALOG_GETTING_TRACK);
						}
						else {
							this.trackItem = trackItem;
							showDialog(DIALOG_GETTING_TRACK);
						}
					}
				}
				break;
				
			// Downloads through the bound cache service when available, otherwise with a DOWNLOAD
			// intent; streams and non-downloadable items are skipped.
			case 11:			// Download and play
				if(playlist != null) {
					AudioItem	item = playlist.getItem(listIndex);
					if(item != null && item.isDownloadable() && !item.getSource().isStream()) {
						if(audioCacheService != null) {
							audioCacheService.download(item.getUri(), false, true);
						}
						else {
							Intent	intent = new Intent("com.mivorio.dev245803.app282511.AudioCache.action.DOWNLOAD").setPackage(getPackageName());
							intent.putExtra("com.mivorio.dev245803.app282511.extra.FROM_URI", item.getUri());
							intent.putExtra("com.mivorio.dev245803.app282511.extra.AUTOPLAY", true);							
							startService(intent);
						}
					}
				}
				break;
			// Same as case 11 but with autoplay off.
			case 12:			// Download without playing
				if(playlist != null) {
					AudioItem	item = playlist.getItem(listIndex);
					if(item != null && item.isDownloadable() && !item.getSource().isStream()) {
						if(audioCacheService != null) {
							audioCacheService.download(item.getUri(), false, false);
						}
						else {
							Intent	intent = new Intent("com.mivorio.dev245803.app282511.AudioCache.action.DOWNLOAD").setPackage(getPackageName());
							intent.putExtra("com.mivorio.dev245803.app282511.extra.FROM_URI", item.getUri());
							intent.putExtra("com.mivorio.dev245803.app282511.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;
			case 13:			// Cancel download
				// Cancelling needs a bound cache service; there is no intent fallback.
				if(playlist != null && audioCacheService != null) {
					AudioItem	item = playlist.getItem(listIndex);
					if(item != null) {
						audioCacheService.cancelDownload(item.getUri());
					}
				}
				break;
			// Cases 14 and 15 both start playback of the pressed row.
			case 14:			// Play now
				playTrackAt(listIndex);
				break;
			case 15:			// Play
				playTrackAt(listIndex);
				break;
			case 16:			// Pause now
				// Pause and stop act only when the pressed row is the current item of the playlist
				// the service holds.
				if(audioService != null) {
					if(playlist != null) {
						boolean isCurrentPlaylist = playlist.isCompatible(audioService.getPlaylist()) && playlist.isCurrentIndex(listIndex);
						if(isCurrentPlaylist) {
							audioService.prepare();
							audioService.setAutoPlay(false);
							startService(new Intent(audioService.getPauseAction()).setPackage(getPackageName()));
						}
					}
				}
				break;
			case 17:			// Stop now
				if(audioService != null) {
					if(playlist != null) {
						boolean isCurrentPlaylist = playlist.isCompatible(audioService.getPlaylist()) && playlist.isCurrentIndex(listIndex);
						if(isCurrentPlaylist) {
							audioService.prepare();
							audioService.setAutoPlay(false);
							startService(new Intent(audioService.getStopAction()).setPackage(getPackageName()));
						}
					}
				}
				break;
			case 18:			// Mark as not played
				// Resets stored progress of the item's URI to 0; for the current item it also
				// clears pending service work, and the rows redraw only when something changed.
				boolean playlistModified = false;
				if(audioService != null) {
					if(playlist != null) {
						boolean isCurrentPlaylist = playlist.isCompatible(audioService.getPlaylist()) && playlist.isCurrentIndex(listIndex);

						if(isCurrentPlaylist) {
							audioService.prepare();
							audioService.setAutoPlay(false);
							audioService.clearPending();							
							if(audioCacheService != null) {
								audioCacheService.setProgress(playlist.getUri(listIndex), 0);
							}
							playlistModified = true;
						}
						else {
							// For a non-current item the change happens only through a bound cache
							// service.
							if(audioCacheService != null) {
								audioCacheService.setProgress(playlist.getUri(listIndex), 0);
								playlistModified = true;
							}
						}
						if(playlistModified) {
							// Update the list
							BaseAdapter adapter = (BaseAdapter)getListAdapter();
							if(adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
				}
				break;
			// Deletes the item's cached copy through the bound service, or with a DELETE intent
			// when unbound.
			case 19:			// Delete
				if(playlist != null) {
					AudioItem	item = playlist.getItem(listIndex);
					if(item != null) {
						if(audioCacheService != null) {
							audioCacheService.deleteItem(item.getUri());
						}
						else {
							Intent	intent = new Intent("com.mivorio.dev245803.app282511.AudioCache.action.DELETE").setPackage(getPackageName());
							intent.putExtra("com.mivorio.dev245803.app282511.extra.FROM_URI", item.getUri());
							startService(intent);
						}
					}
				}
				break;
			default:
				result = super.onContextItemSelected(menuItem);
			}
		}
		else {
			result = super.onContextItemSelected(menuItem);
		}
		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The layout must be set before the stub and buttons below can be found.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if(stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			// With NO_ID, the inflated controls keep the id from their own layout.
			stub.setInflatedId(View.NO_ID);
			View inflated = stub.inflate();
			if(inflated == null) {
				stub.setVisibility(View.GONE);
			}
		}

		// Only play, pause and stop get this activity as click listener here.
		if(playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if(playButton != null) {
			playButton.setOnClickListener(this);
		}
		if(pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if(pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		if(stopButton == null) {
			stopButton = (ImageButton)findViewById(R.id.stop);
		}
		if(stopButton != null) {
			stopButton.setOnClickListener(this);
		}
		
		// Resolved once; later onCreate calls on the same instance keep the value.
		if(themeColor == -1) {
			themeColor = ActionBarHelper.getThemeId(this);
		}
		ActionBar ab = getSupportActionBar();
		if(ab != null) {
			ActionBarHelper.setHomeEnabled(ab, false);
			ActionBarHelper.applyTheme(ab, themeColor);
		}

		ListView list = getListView();
		// Long presses on rows open the menu built in onCreateContextMenu.
		registerForContextMenu(list);
		
		View frosting = findViewById(R.id.background_frosting);	
		if(frosting != null) {
			frosting.setBackgroundColor(0x7F333333);
		}

		// Restores dialog, title, progress and menu state; a track info load counts as pending if
		// an item was mid-load or the dialog was open.
		boolean trackInfoPending = false;
		if(savedInstanceState != null) {
			// Restore track info dialog state.
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			trackInfoPending = trackItem != null || showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			
			statusText = savedInstanceState.getString("StatusText");
			if(statusText != null) {
				setTrackTitle(statusText);
			}
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		// Three paths: manager idle and expansion needed, so load the saved file; idle with no
		// expansion, so build from resources and bind now; or manager busy, so only recompute
		// flags on a fresh start and show progress while expanding.
		if(!Radio38721_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.needsExpansion(this, R.array.Radio38721_track_types, R.array.Radio38721_track_files);
			if(playlistExpandable) {
				needRefreshAction = true;
				// One day in milliseconds, so a saved playlist older than that is not taken as
				// loaded.
				long maxAgeMillis = 86400000L;

				if(showingTrackInfo || trackInfoPending) {
					// Track info is shown or pending, so load with a max age of zero.
					maxAgeMillis = 0;
				}
				loadPlaylist(maxAgeMillis);
			}
			else {
				playlist = new PlaylistBuilder(this)
				.setId(AUDIO_FOLDER + "/radio_playlist_282511_245803_38721")
				.setResources(this, R.array.Radio38721_track_files, R.array.Radio38721_track_titles, R.array.Radio38721_track_descriptions, R.array.Radio38721_track_types)
				.setExpandMode(ExpandMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setClassName(getClass().getName())
				.build();

				updateListAdapter(list); 
			}
		}
		else {
			if(savedInstanceState == null) {
				playlistExpandable = Playlist.needsExpansion(this, R.array.Radio38721_track_types, R.array.Radio38721_track_files);
				needRefreshAction = playlistExpandable;
			}

			if(Radio38721_PlaylistManager.isExpanding(this)) {
				showProgress();
			}
		}

		// Volume keys adjust the music stream while this screen is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityHooks.onCreate(this);
		
		AnalyticsTracker.startTracking(this);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		// The offset is added here for lookup, while the menu items store the bare position; the
		// handler adds the offset again.
		int index = info.position + listOffset;
		
		// An invalid index produces no header and no items.
		if(playlist != null && playlist.isValidIndex(index)) {
			AudioItem item = playlist.getItem(index);
			if(item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if(ringtoneAllowed) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if(notificationAllowed) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if(alarmAllowed) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if(shareAllowed) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}
	
	
	
	@Override
	protected Dialog onCreateDialog(int id) 
	{
		Dialog dialog = null;

		switch(id) {
		case DIALOG_ABOUT:
			dialog = AboutDialog.createAboutDialog(Radio38721.this);
			break;
		case DIALOG_TRACK_INFO:
			LayoutInflater factory = LayoutInflater.from(this);
			// Kept in a field for onPrepareDialog and onSaveInstanceState.
			trackInfoView = factory.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.track_info_dialog_title)
			.setView(trackInfoView)
			.setPositiveButton(R.string.ok, new Radio38721TrackInfoOkListener(this))
			.setOnCancelListener(new Radio38721TrackInfoCancelListener(this))
			.create();
			break;
		case DIALOG_GETTING_TRACK:
			// An indeterminate spinner; onPrepareDialog starts the actual load.
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new Radio38721ProgressCancelListener(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Insert the menu items in the correct order for the action bar.
		MenuInflater mi = getSupportMenuInflater();
		mi.inflate(R.menu.radio_list_options_menu, menu);
		
		// When sharing is on, the provider gets a share intent built from the current state at
		// menu creation time.
		if(shareEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if(item != null) {
				ShareActionProvider sap = (ShareActionProvider)item.getActionProvider();
				sap.setShareHistoryFileName("share_history.xml");
				Intent intent = buildShareIntent();
				sap.setShareIntent(intent);
			}
		}
		else {
			menu.removeItem(R.id.share);
		}
		// Inflated after the radio menu so its items follow.
		mi.inflate(R.menu.default_options_menu, menu);

		// The refresh item exists only when needed, and progress requested earlier is shown now
		// that it does.
		if(needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if(progressPending) {
				showProgress();
			}
		}
		else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	
	@Override
	protected void onDestroy() {
		// Cancels any running track info load and drops the service reference; unbinding already
		// happened in onStop.
		ActivityHooks.onDestroy(this);
		super.onDestroy();
		
	    if(trackInfoLoader != null) {
	    	trackInfoLoader.cancel(true);
	    	trackInfoLoader = null;
	    }
	    trackItem = null;
	    
		audioService = null;

		if(backgroundFrosting != null) {
			backgroundFrosting.setImageDrawable(null);
			//noinspection deprecation
			backgroundFrosting.setBackgroundDrawable(null);
			backgroundFrosting = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) 
	{		 
		// Get the item that was clicked
		int index = listOffset + position;
		// Negative indexes are ignored, but super is still called.
		if(index >= 0) {
			playTrackAt(index);
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// Shuffle cases leave result false, so ActionBarHelper and super also see them; repeat
		// cases count as handled only with a playlist.
		boolean result = false;
		
		switch (item.getItemId()) {
		case R.id.stop:
			if(audioService != null) {
				startService(new Intent(audioService.getStopAction()).setPackage(getPackageName()));
			}
			result = true;
			break;
				
		case R.id.refresh:
			// The scroll position is saved first so updateListAdapter can restore it once the
			// EXPANDED broadcast arrives.
			savePlaybackState();
			expandPlaylist();
			result = true;
			break;	

		case R.id.share:
			startActivity(buildShareIntent());
			result = true;
			break;
			
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;
			
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;
			
		case R.id.repeat_mode_off:
			if(playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				result = true;
			}
			break;
		
		case R.id.repeat_mode_single:
			if(playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				result = true;
			}
			break;
		case R.id.repeat_mode_all:
			if(playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				result = true;
			}
			break;
		
		case R.id.goto_current_track:
			Toast.makeText(this, R.string.no_current_track_available, Toast.LENGTH_LONG).show();
			result = true;
			break;
		}
		return result || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() 
	{
		// Timers are paused before the lifecycle hook and super.
		ActivityHooks.pauseTimers();
		ActivityHooks.onPause(this);
		super.onPause();
		// Runs after super.onPause, so every pause stores position and player state.
		savePlaybackState();
		
		// configChanging is set in onRetainNonConfigurationInstance() and cleared here.
		configChanging = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) 
	{
		// Track info fields are written only when showingTrackInfo is set and the dialog view
		// exists.
		super.onPrepareDialog(id, dialog);
			
		switch(id) {
		case DIALOG_ABOUT:
			break;
		case DIALOG_TRACK_INFO:
			if(showingTrackInfo) {
				if(trackInfoView != null) {
					TextView titleView = (TextView)trackInfoView.findViewById(R.id.title_text);
					if(titleView != null) {
						if(trackInfoTitle != null && trackInfoTitle.length() > 0) {
							titleView.setText(trackInfoTitle);
						}
						else {
							titleView.setText(getString(R.string.no_title));
						}
					}
					// Each optional field shows or hides its heading, line and text together.
					View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
					View artistLine = trackInfoView.findViewById(R.id.artist_line);
					TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
					if(trackInfoArtist != null && trackInfoArtist.length() > 0) {
						if(artistHeading != null) { 
							artistHeading.setVisibility(View.VISIBLE);
						}
						if(artistLine != null) { 
							artistLine.setVisibility(View.VISIBLE);
						}
						if(artistText != null) {
							artistText.setText(trackInfoArtist);
							artistText.setVisibility(View.VISIBLE);
						}
					}
					else {
						if(artistHeading != null) { 
							artistHeading.setVisibility(View.GONE);
						}
						if(artistLine != null) { 
							artistLine.setVisibility(View.GONE);
						}
						if(artistText != null) {
							artistText.setVisibility(View.GONE);
						}
					}
					
					View albumHeading = trackInfoView.findViewById(R.id.album_heading);
					View albumLine = trackInfoView.findViewById(R.id.album_line);
					TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
					if(trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if(albumHeading != null) { 
							albumHeading.setVisibility(View.VISIBLE);
						}
						if(albumLine != null) { 
							albumLine.setVisibility(View.VISIBLE);
						}
						if(albumText != null) {
							albumText.setText(trackInfoAlbum);
							albumText.setVisibility(View.VISIBLE);
						}
					}
					else {
						if(albumHeading != null) { 
							albumHeading.setVisibility(View.GONE);
						}
						if(albumLine != null) { 
							albumLine.setVisibility(View.GONE);
						}
						if(albumText != null) {
							albumText.setVisibility(View.GONE);
						}
					}
					
					View yearHeading = trackInfoView.findViewById(R.id.year_heading);
					View yearLine = trackInfoView.findViewById(R.id.year_line);
					TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
					if(trackInfoYear != null && trackInfoYear.length() > 0) {
						if(yearHeading != null) { 
							yearHeading.setVisibility(View.VISIBLE);
						}
						if(yearLine != null) { 
							yearLine.setVisibility(View.VISIBLE);
						}
						if(yearText != null) {
							yearText.setText(trackInfoYear);
							yearText.setVisibility(View.VISIBLE);
						}
					}
					else {
						if(yearHeading != null) { 
							yearHeading.setVisibility(View.GONE);
						}
						if(yearLine != null) { 
							yearLine.setVisibility(View.GONE);
						}
						if(yearText != null) {
							yearText.setVisibility(View.GONE);
						}
					}
					
					View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
					View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
					TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
					if(trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
						if(shoutcastHeading != null) { 
							shoutcastHeading.setVisibility(View.VISIBLE);
						}
						if(shoutcastLine != null) { 
							shoutcastLine.setVisibility(View.VISIBLE);
						}
						if(shoutcastText != null) {
							shoutcastText.setText(trackInfoShoutcast);
							shoutcastText.setVisibility(View.VISIBLE);
						}
					}
					else {
						if(shoutcastHeading != null) { 
							shoutcastHeading.setVisibility(View.GONE);
						}
						if(shoutcastLine != null) { 
							shoutcastLine.setVisibility(View.GONE);
						}
						if(shoutcastText != null) {
							shoutcastText.setVisibility(View.GONE);
						}
					}
					
					View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
					View descriptionLine = trackInfoView.findViewById(R.id.description_line);
					TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
					if(trackInfoDescription != null && trackInfoDescription.length() > 0) {
						if(descriptionHeading != null) { 
							descriptionHeading.setVisibility(View.VISIBLE);
						}
						if(descriptionLine != null) { 
							descriptionLine.setVisibility(View.VISIBLE);
						}
						if(descriptionText != null) {
							descriptionText.setText(trackInfoDescription);
							descriptionText.setVisibility(View.VISIBLE);
							ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
							if(scrollView != null) {
								// Posted so it runs on a later pass of the UI thread, after the
								// new description text is set.
								scrollView.post(new Radio38721TrackInfoScrollRunnable(this, scrollView));
							}
						}
					}
					else {
						if(descriptionHeading != null) { 
							descriptionHeading.setVisibility(View.GONE);
						}
						if(descriptionLine != null) { 
							descriptionLine.setVisibility(View.GONE);
						}
						if(descriptionText != null) {
							descriptionText.setVisibility(View.GONE);
						}
					}
				}
			}
			break;
		case DIALOG_GETTING_TRACK:
			// Start the task to get the track data
			if(trackItem != null) {
				if(trackItem.getSource().isStream()) {
					AudioItem station = trackItem;
					trackItem = station;
					Radio38721StatusCallback listener = new Radio38721StatusCallback(this, station);
					StatusLoadTask newTask = new StatusLoadTask(listener);
					trackInfoLoader = newTask;
					// Live stations are queried from their stream URI; Radio38721StatusCallback
					// receives the result.
					newTask.execute(trackItem.getUri());
				}
				else {
					AudioItem audioFile = trackItem;
					trackItem = audioFile;
					Radio38721TrackInfoCallback listener = new Radio38721TrackInfoCallback(this, audioFile);
					if(trackItem.isAsset()) {
						AssetLoadTask newTask = new AssetLoadTask(listener);
						trackInfoLoader = newTask;
						try {
							String assetPath = trackItem.getUri();
							// For folder Radio38721 and URI a.mp3, the asset path is
							// Radio38721/a.mp3; an empty folder leaves the URI unchanged.
							String folder = playlist != null ? playlist.getFolder() : AUDIO_FOLDER;
							if(folder != null && !"".equals(folder)) {
								assetPath = folder + "/" + assetPath;
							}
							AssetFileDescriptor afd = getAssets().openFd(assetPath);
							newTask.execute(afd);
						}
						catch(IOException e) {
							// If the asset cannot be opened, the request is cleared and the
							// display runnable is posted with the item itself.
							e.printStackTrace();
							trackInfoLoader = null;
							trackItem = null;
							if(handler != null) {
								handler.post(new Radio38721TrackInfoDisplayRunnable(this, audioFile));
							}
						}
					}
					else {
						TrackLoader newTask = new TrackLoader(listener);
						trackInfoLoader = newTask;
						newTask.execute(trackItem.getUri());
					}
				}
			}
			else {
				if(handler != null) {
					// With no pending item, Radio38721TrackInfoErrorRunnable is posted rather than
					// starting a load.
					handler.post(new Radio38721TrackInfoErrorRunnable(this));
				}
			}
			break;
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) 
	{
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() 
	{
		// For expandable playlists the manager status is read again: EXPANDED expands anew, SAVED
		// reloads with a one-day maximum age, and other statuses do nothing.
		super.onRestart();

		if(playlistExpandable) {
	        ActivityHooks.onRestart();
	        PlaylistManagerStatus status = Radio38721_PlaylistManager.readStatus(this);
	        if(status == PlaylistManagerStatus.EXPANDED) {
	    		expandPlaylist();
	        }
	        else if(status == PlaylistManagerStatus.SAVED) {
	        	loadPlaylist(86400000L);
	        }
		}
        
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) 
	{
		super.onRestoreInstanceState(savedInstanceState);
		// Applied in onResume, once the activity is back on screen.
		listState = savedInstanceState.getParcelable("listState");

		// restore the list position (see onResume() for more)
	}

	@Override
	protected void onResume() 
	{
		super.onResume();

		if(listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		ActivityHooks.onResume(this);
	}

	/**
	 * Sets the {@link #configChanging} flag when the activity is recreated for a configuration change.
	 */
	
	@Override
	public Object onRetainNonConfigurationInstance() 
	{
		configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) 
	{
		// The list state is also kept in the field, so onResume can reapply it.
		super.onSaveInstanceState(outState);
		// Save the list state
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		
		// Saved only while a track info load is pending.
		if(trackItem != null) {
			outState.putParcelable("GettingTrackInfo", trackItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is captured only while the dialog shows; otherwise no value is written
		// and onCreate reads 0.
		if(showingTrackInfo) {
			if(trackInfoView != null) {
				View scrollView = trackInfoView.findViewById(R.id.scrollview);
				if(scrollView != null) {
					trackInfoScrollY = scrollView.getScrollY();
					outState.putInt("TrackInfoScrollY", trackInfoScrollY);
				}
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", progressPending);
		
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

		outState.putString("StatusText", statusText);
	}
	

	/////////////////////////////////////////////////////////////////////////////////
	
    @Override
    protected void onStart() {
        // Binds the audio service unless bound or binding, always binds the cache service,
        // registers the three receivers, then refreshes now-playing.
        super.onStart();
        
        ActivityHooks.onStart(this);
        
        ActionBarHelper.applyTheme(getSupportActionBar(), themeColor);

		streamMode = PodcastPreferences.getPlaybackSource(this);
        
        if(!serviceBound && !serviceBinding) {
    		serviceBinding = true;
			// A START action scoped to this package; the connection callback sets serviceBound.
			Intent	intent = new Intent("com.mivorio.dev245803.app282511.audio.action.START").setPackage(getPackageName());
			intent.putExtra("com.mivorio.dev245803.app282511.extra.PLAYER_TYPE", 3);
    		bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        // Bound on every start and unbound on every stop.
        bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        // Each receiver is created only when null, and onStop nulls it, so each start and stop
        // pair registers it once.
        if(audioServiceReceiver == null) {
        	IntentFilter filter = new IntentFilter("com.mivorio.dev245803.app282511.broadcast.STATE_CHANGED");
        	filter.addAction("com.mivorio.dev245803.app282511.broadcast.NOW_PLAYING_TEXT_CHANGED");
        	filter.addAction("com.mivorio.dev245803.app282511.broadcast.POSITION_CHANGED");
        	filter.addAction("com.mivorio.dev245803.app282511.broadcast.TRACK_CHANGED");
        	filter.addAction("com.mivorio.dev245803.app282511.broadcast.ERROR");
        	filter.addCategory(Intent.CATEGORY_DEFAULT);
        	
        	audioServiceReceiver = new AudioServiceReceiver(this);
        	if(audioServiceReceiver != null) {
        		registerAppReceiver(audioServiceReceiver, filter);
        	}
        }
        if(setRingtoneReceiver == null) {
        	IntentFilter filter = new IntentFilter("com.mivorio.dev245803.app282511.SetRingtoneService.RINGTONE_SET");
        	filter.addAction("com.mivorio.dev245803.app282511.SetRingtoneService.ERROR");
        	filter.addCategory(Intent.CATEGORY_DEFAULT);
        	
        	setRingtoneReceiver = new SetRingtoneReceiver(this);
        	if(setRingtoneReceiver != null) {
        		registerAppReceiver(setRingtoneReceiver, filter);
        	}
        }
        if(playlistManagerReceiver == null) {
        	IntentFilter filter = new IntentFilter("com.mivorio.dev245803.app282511.Radio38721.PlaylistManager.broadcast.PLAYLIST_LOADED");
        	filter.addAction("com.mivorio.dev245803.app282511.Radio38721.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
        	filter.addAction("com.mivorio.dev245803.app282511.Radio38721.PlaylistManager.broadcast.PLAYLIST_SAVED");
        	filter.addAction("com.mivorio.dev245803.app282511.Radio38721.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
        	filter.addAction("com.mivorio.dev245803.app282511.Radio38721.PlaylistManager.broadcast.ERROR");
        	filter.addCategory(Intent.CATEGORY_DEFAULT);
        	
        	playlistManagerReceiver = new PlaylistManagerReceiver(this);
        	if(playlistManagerReceiver != null) {
        		registerAppReceiver(playlistManagerReceiver, filter);
        	}
        }

        // Does nothing while audioService is still null; the service connection fills it in after
        // binding.
        updateNowPlaying();
    }

    

	@Override
	protected void onStop() {
		// Saves the playlist, cancels work, unbinds, unregisters receivers and resets view state,
		// roughly undoing onStart.
		super.onStop();
		if(playlistExpandable) {
			// Skips saving while the manager is already saving or expanding.
			if(!Radio38721_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}
		if(loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		// Only an actual binding is undone; both binding flags are cleared so onStart binds again.
		if(serviceBound) {
			unbindService(audioConnection);
			serviceBound = false;
			serviceBinding = false;
		}
		unbindService(cacheConnection);
		if(audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if(setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if(playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		
		// The blink stops with the screen; the service connection starts it again while paused.
		stopTimeBlink();
		// The views are cleared so they are looked up fresh after the next start.
		trackTitleView = null;
		seekBar = null;
		hideProgress();

		// The hook runs last, after all cleanup.
		ActivityHooks.onStop();
	}
	
	@Override
	protected void onUserLeaveHint() {
	}
    
	//////////////////////////////////////////////////////////////////////////////////

}
