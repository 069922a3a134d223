/*
 * Shows a radio playlist as a list screen with play, pause and stop buttons, and sends each
 * playback command to the audio service as an Intent through startService. onCreate either builds
 * the playlist straight from resource arrays or asks the Radio38719_PlaylistManager service to
 * load or expand it. onStart binds the audio and cache services and registers three broadcast
 * receivers, and onStop undoes all of this in the same order. The bound services and the local
 * playlist sit in shared fields that the menus, dialogs and callback classes read, and each reader
 * checks them for null first. Track details are fetched in background tasks for a dialog, and they
 * are kept in the saved instance state so a restart can show them again.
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

public class Radio38719 extends SherlockListActivity implements View.OnClickListener {
	
	/**
	 * -1 means the theme is not resolved yet; onCreate replaces it with
	 * ActionBarHelper.getThemeId, and the value then styles the action bar and gives the station
	 * title used as share text.
	 */
	int themeStyle = -1;

	
    /**
     * The content view of dialog 2, inflated in onCreateDialog and filled in onPrepareDialog;
     * onSaveInstanceState reads its scroll offset from it.
     */
    private View trackInfoView;
    
    /**
     * The last track details that were fetched, kept in fields so onPrepareDialog can fill dialog
     * 2 from them; all of them go into the instance state bundle and come back in onCreate.
     */
    int trackInfoScrollY;
    String trackTitle;
    String trackAlbum;
    String trackArtist;
    String trackYear;
    String trackShoutcast;
    String trackDescription;
    
	/**
	 * Read again from PodcastPreferences in every onStart.
	 */
	private PlaybackSource playerMode = PlaybackSource.STREAM;
	/**
	 * Created on the first showToast call and reused afterwards.
	 */
	private Toast toast = null;
	
	/**
	 * serviceBindRequested stops onStart from binding a second time while a bind is still pending;
	 * onStop clears both flags after it unbinds.
	 */
	boolean serviceBound = false;
	private boolean serviceBindRequested = false;
	private boolean ringtoneAllowed = false;
	private boolean notificationSoundAllowed = false;
	private boolean alarmSoundAllowed = false;
	/**
	 * shareAllowed controls the share entry of the context menu; shareEnabled decides whether the
	 * options menu keeps its share action provider or drops the item.
	 */
	private boolean shareAllowed = true;
	private boolean shareEnabled = false;
	/**
	 * True from onRetainNonConfigurationInstance until the next onPause.
	 */
	private boolean configurationChanging;
	/**
	 * needRefreshAction keeps the refresh item in the options menu; playlistExpandable means the
	 * playlist comes from the manager service; refreshInProgress records a spinner request made
	 * before refreshMenuItem existed.
	 */
	private boolean needRefreshAction;
	private boolean playlistExpandable;
	private boolean refreshInProgress;
	/**
	 * Holds the list's scroll state from onRestoreInstanceState until onResume applies it.
	 */
	private Parcelable listState;
	private MenuItem refreshMenuItem;
	/**
	 * Added to a list row position to turn it into a playlist index, both for list clicks and for
	 * context menu actions.
	 */
	private int listOffset;
	
	/**
	 * Not null while a track-info fetch is pending; it is saved as GettingTrackInfo so a restart
	 * can start the fetch again. The task is kept so onDestroy can cancel it.
	 */
	AudioItem trackInfoItem;
	Cancelable trackInfoTask;
	AudioCache audioCache;
	
	/**
	 * The playlist shown in the list. It can be null until it is built or loaded, so every user of
	 * it checks for null first.
	 */
	Playlist playlist;
	/**
	 * The last text passed to setTrackTitle; it is saved so the title line survives a restart.
	 */
	String statusText;
	boolean showingTrackInfo;
	
	/**
	 * Null whenever a service is not bound. Commands for the cache service fall back to Intents
	 * sent with startService when it is null.
	 */
	AudioService audioService;
	AudioCacheService audioCacheService;
	private Radio38719CacheSyncTask loadTask;
	
	/**
	 * onStop and playTrack set this to null, which makes updatePlaybackUi fetch the title again
	 * and look up the view afresh.
	 */
	private TextView trackTitleView;
	TextView currentTimeView;
	SeekBar seekBar;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	
	/**
	 * Each receiver is registered in onStart only while it is null, and onStop unregisters it and
	 * sets it back to null, so it is never registered twice at once.
	 */
	private Radio38719AudioServiceReceiver audioServiceReceiver;
	private Radio38719SetRingtoneReceiver ringtoneReceiver;
	private Radio38719PlaylistManagerReceiver playlistManagerReceiver;
	
	boolean mediaSupported;
	boolean timeHidden = false;

	/**
	 * Posts track-info result runnables onto the UI thread from onPrepareDialog.
	 */
	private final Handler handler = new Handler();
	private ServiceConnection audioConnection = new Radio38719AudioServiceConnection(this);
	private ServiceConnection cacheConnection = new Radio38719CacheServiceConnection(this);	

	/**
	 * progressIndicator runs Radio38719BlinkTask again and again; positionUpdater is posted one
	 * second ahead by updatePlaybackUi while playback is running.
	 */
	PeriodicTask progressIndicator = new PeriodicTask(new Radio38719BlinkTask(this));
	Runnable positionUpdater = new Radio38719ProgressUpdater(this);
	
	private String buildNowPlayingText(AudioItem trackItem) {
		// Builds the "listening to" line from an item's tags. With listening-to text L, title
		// "Song", album "A", no artist and year "1999", it gives "L Song (A, 1999)", followed by a
		// space and the URI when the item has one. With no title it falls back to "L " plus the
		// URI, and it returns an empty string when the item is null or has neither title nor URI.
		String nowPlayingText = "";
		if (trackItem != null) {
			String listeningToText = getString(R.string.listening_to);
			String title = trackItem.getTitle();
			if ((title != null) && (title.length() > 0)) {
				nowPlayingText = listeningToText + " " + title;
			
				// Add album, artist and/or year tags if they are available
				String album = trackItem.getAlbum();
				String artist = trackItem.getArtist();
				String year = trackItem.getYear();
				boolean hasAlbum = ((album != null) && (album.length() > 0));
				boolean hasArtist = ((artist != null) && (artist.length() > 0));
				boolean hasYear = ((year != null) && (year.length() > 0));
				// Only non-empty tags are joined, with ", " between them in the order album,
				// artist, year, and the whole group goes inside a single pair of parentheses.
				if (hasAlbum || hasArtist || hasYear) {
					nowPlayingText = nowPlayingText + " (";
					if (hasAlbum) {
						nowPlayingText = nowPlayingText + album;
						if (hasArtist) {
							nowPlayingText = nowPlayingText + ", " + artist;
						}
						if (hasYear) {
							nowPlayingText = nowPlayingText + ", " + year;
						}
					} else if (hasArtist) {
						nowPlayingText = nowPlayingText + artist;
						if (hasYear) {
							nowPlayingText = nowPlayingText + ", " + year;
						}
					} else if (hasYear)	{
						nowPlayingText = nowPlayingText + year;
					}
					nowPlayingText = nowPlayingText + ")";
				}
				
				if (trackItem.hasUri()) {
					if (nowPlayingText.length() > 0) {
						nowPlayingText = nowPlayingText + " ";
					}
					nowPlayingText = nowPlayingText + trackItem.getUri();
				} 
				
			} else {
				String filename = trackItem.getUri();
				if ((filename != null) && (filename.length() > 0)) {
					nowPlayingText =  listeningToText + " " + trackItem.getUri();
				}
			}
		}
		return nowPlayingText;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed() {
		ActivityHooks.onBack(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		// Play hands the local playlist to the service and starts playback at the playlist's
		// current index, or at 0 when there is no playlist. Pause and stop only send the matching
		// service action, and each of them does nothing while the service is unbound.
		if (v != null) {
			int i = v.getId();
			if (i == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);	
					audioService.prepare();
					Intent playIntent = new Intent(audioService.getPlayAction()).setPackage(getPackageName());
					int currentPosition = 0;
					if (playlist != null) {
						currentPosition = playlist.getCurrentIndex();
					}
			        playIntent.putExtra("com.mivorio.dev245803.app282511.extra.TRACK_INDEX", currentPosition);
			        playIntent.putExtra("com.mivorio.dev245803.app282511.extra.PLAYER_TYPE", 3);
					startService(playIntent);
				}
			} else if (i == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction()).setPackage(getPackageName()));
				}
			} else if (i == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction()).setPackage(getPackageName()));
				}
			} else if (i == R.id.prev) {
				// isPlaylistPlaying already guarantees audioService is non-null here. When the
				// service holds this playlist it moves tracks itself; otherwise only the local
				// selection moves and the list is redrawn to show it.
				if (isPlaylistPlaying()) {
					startService(new Intent(audioService.getRewindAction()).setPackage(getPackageName()));
				} else {
					if (playlist != null) {
						playlist.previous();
						BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
						if (listAdapter != null) {
							listAdapter.notifyDataSetChanged();	
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}			
		    } else if (i == R.id.next) {
				if (isPlaylistPlaying()) {
					startService(new Intent(audioService.getSkipAction()).setPackage(getPackageName()));
				} else {
					if (playlist != null) {
						playlist.advance(AdvanceMode.MANUAL);
						BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
						if (listAdapter != null) {
							listAdapter.notifyDataSetChanged();	
						} 
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (i == R.id.indicator_shuffle_box) {
		    	// Shuffle is a toggle based on the mode stored in preferences, not on the
		    	// playlist's own mode.
		    	if (getPlaybackMode() == PlaylistMode.SEQUENTIAL) {
		    		setShuffleMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
		    	} else {
		    		setShuffleMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
		    	}	
		    } else if (i == R.id.indicator_repeat_box) {
		    	// Repeat cycles through OFF, ONE_TRACK, ALL_TRACKS and back to OFF. Without a
		    	// playlist the mode counts as OFF, so the first tap asks for ONE_TRACK.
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
		    		break;
		    	}
			}
		}		
	}

	// Invoked when a context menu item is selected
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// The item id is the row position in the list and the group id is the action. Any known
		// group counts as handled even when its permission flag blocks the action, while unknown
		// groups and the id -1 go to the superclass.
		boolean handled = true;
		int position = item.getItemId();
		if (position != -1) {
			// Turns the row position into a playlist index, the same way onListItemClick does.
			position += listOffset;
			switch(item.getGroupId()) {
				case 1:
					if (ringtoneAllowed) {
						// The values 1, 2 and 4 are RingtoneManager.TYPE_RINGTONE,
						// TYPE_NOTIFICATION and TYPE_ALARM, the three types ringtoneTypeName
						// accepts.
						setRingtone(position, 1);
					}
					break;

				case 2:
					if (notificationSoundAllowed) {
						setRingtone(position, 2);
					}
					break;

				case 3:
					if (alarmSoundAllowed) {
						setRingtone(position, 4);
					}
					break;

				case 4:
					if (shareAllowed) {
						Intent newIntent;
						if (playlist != null) {
							AudioItem selectedItem = playlist.getItem(position);
							if (selectedItem != null) {
								String nowPlayingText = buildNowPlayingText(selectedItem);
								// If the item yields no text, the share falls back to "listening
								// to" plus the station title from the theme.
								if (nowPlayingText.length() == 0) {
									String station = ActionBarHelper.getThemeTitle(this, themeStyle);
									nowPlayingText = getString(R.string.listening_to) + " " + station;
								}
								newIntent = new Intent(android.content.Intent.ACTION_SEND);
								newIntent.setType("text/plain");
								newIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
								newIntent = null;
							}
						} else {
							Toast.makeText(this, R.string.error_no_attached_playlist, Toast.LENGTH_LONG).show();
							newIntent = null;
						}
						
						if (newIntent != null) {
							startActivity(newIntent);
						}
					}
					break;

				case 6:
					if (playlist != null) {

						// Verify the item exists
						AudioItem selectedItem = playlist.getItem(position);
				    	if (selectedItem != null) {
				    		DataSource source = selectedItem.getSource();
				    		boolean isLive = source.isStream();
				    		
				    		// Both kinds of source record the item and open progress dialog 3;
				    		// onPrepareDialog then chooses the right loader for it.
				    		if (isLive) {
					    		trackInfoItem = selectedItem;
					    		showDialog(3);

				    		} else {
				    			trackInfoItem = selectedItem;
					    		showDialog(3);
				    			
							}
				    	}
					}
					break;

				case 11: // Download
					if (playlist != null) {
						
						// Verify the item exists
						AudioItem selectedItem = playlist.getItem(position);
				    	// Only downloadable items that are not live streams are fetched. Group 11
				    	// asks for autoplay after the download and group 12 does not; without a
				    	// bound cache service the same request goes to it as an Intent.
				    	if ((selectedItem != null) && selectedItem.isDownloadable()) {
				    		if (!selectedItem.getSource().isStream()) {
					    		String filename = selectedItem.getUri();
					    		if (audioCacheService != null) {
					    			audioCacheService.download(filename, false, true);
					    		} else {
					    			Intent intent = new Intent("com.mivorio.dev245803.app282511.AudioCache.action.DOWNLOAD").setPackage(getPackageName());
					    			intent.putExtra("com.mivorio.dev245803.app282511.extra.FROM_URI", filename);
					    			intent.putExtra("com.mivorio.dev245803.app282511.extra.AUTOPLAY", true);
					    			startService(intent);
					    		}
				    		}
							
				    	}
					}					
					break;
					
				case 12: // Download in background
					if (playlist != null) {
						
						// Verify the item exists
						AudioItem selectedItem = playlist.getItem(position);
				    	if ((selectedItem != null) && (selectedItem.isDownloadable())) {
				    		if (!selectedItem.getSource().isStream()) {
					    		String filename = selectedItem.getUri();
					    		if (audioCacheService != null) {
					    			audioCacheService.download(filename, false, false);
					    		} else {
					    			Intent intent = new Intent("com.mivorio.dev245803.app282511.AudioCache.action.DOWNLOAD").setPackage(getPackageName());
					    			intent.putExtra("com.mivorio.dev245803.app282511.extra.FROM_URI", filename);
					    			intent.putExtra("com.mivorio.dev245803.app282511.extra.AUTOPLAY", false);
					    			startService(intent);
					    		}
				    		}
				    	}
					}
					break;
					
				case 13: // Cancel current download
					// Cancelling needs the bound cache service, because no Intent fallback exists
					// for it.
					if (playlist != null) {
						if (audioCacheService != null) {
							AudioItem selectedItem = playlist.getItem(position);
							if (selectedItem != null) {
								audioCacheService.cancelDownload(selectedItem.getUri());
							}
						}
					}
					break;
					
				// Groups 14 and 15 both play the track the same way, through playTrack.
				case 14: //Play in foreground
					playTrack(position);
					break;
					
				case 15: //Play in background
					playTrack(position);
					break;
					
				case 16: //Pause
					if (audioService != null && playlist != null) {
						// Pause and stop act only when the row is the current index of a playlist
						// compatible with the service's, so they never touch another playlist's
						// playback; autoplay is switched off before each of them.
						boolean currentPlaylist = playlist.isCompatible(audioService.getPlaylist()); 
						boolean isSelectable= playlist.isCurrentIndex(position);
						if (currentPlaylist && isSelectable) {
							audioService.prepare();
							audioService.setAutoPlay(false);
							Intent pauseIntent = new Intent(audioService.getPauseAction()).setPackage(getPackageName());
							startService(pauseIntent);
						}
					}
					break;
					
				case 17: //Stop
					if (audioService != null && playlist != null) {
						boolean isSelectable = (playlist.isCompatible(audioService.getPlaylist())) && playlist.isCurrentIndex(position);
						if (isSelectable) {
							audioService.prepare();
							audioService.setAutoPlay(false);
							Intent stopIntent = new Intent(audioService.getStopAction()).setPackage(getPackageName());
							startService(stopIntent);
						}
					}
					break;
					
				case 18: //Reset playback position
					if (audioService != null && playlist != null) {
						boolean isSelectable = (playlist.isCompatible(audioService.getPlaylist())) && playlist.isCurrentIndex(position);
						// For the current track this also clears the service's pending work before
						// it zeroes the stored progress. For other tracks only the cache service's
						// progress is reset, and the list is redrawn only if something changed.
						boolean changed = false;
						if (isSelectable) {
							audioService.prepare();
							audioService.setAutoPlay(false);
							audioService.clearPending();
							if (audioCacheService != null) {
								audioCacheService.setProgress(playlist.getUri(position), 0);
							}
							changed = true;
						} else {
							if (audioCacheService != null) {
								audioCacheService.setProgress(playlist.getUri(position), 0);
								changed = true;
							}
						}
						if (changed) {
							BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
							if (listAdapter != null) {
								listAdapter.notifyDataSetChanged();	
							}
						}						
					}
					break;
						
				case 19: //Delete
					if (playlist != null) {
						AudioItem selectedItem = playlist.getItem(position);					
						if (selectedItem != null) {
							// Deletes the cached copy of the item, directly through the bound
							// service or with a DELETE Intent naming the item's URI.
							if (audioCacheService != null) {
								audioCacheService.deleteItem(selectedItem.getUri());
							} else {
								Intent deleteCacheIntent = new Intent("com.mivorio.dev245803.app282511.AudioCache.action.DELETE").setPackage(getPackageName());
								deleteCacheIntent.putExtra("com.mivorio.dev245803.app282511.extra.FROM_URI", selectedItem.getUri());
								startService(deleteCacheIntent);
							}
						}
					}
					break;
					
				default:
					handled = super.onContextItemSelected(item);
					break;
			}
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The layout must be set before the stub lookup and the findViewById calls below.
        setContentView(R.layout.audio_list);
        
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            // With View.NO_ID the inflated controls keep the ids from their own layout, so the
            // play, pause and stop lookups below find them.
            stub.setInflatedId(View.NO_ID);
            View inflated = stub.inflate();
           	if (inflated == null) {
        		stub.setVisibility(View.GONE);
        	}
        }
        
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);	
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);	
		}
		if (stopButton == null) {
			stopButton = (ImageButton)findViewById(R.id.stop);
		}
		if (stopButton != null) {
			stopButton.setOnClickListener(this);	
		}		

        if (themeStyle == -1) {
        	// Resolve the theme only once; a value other than -1 is kept as it is.
        	themeStyle = ActionBarHelper.getThemeId(this);
        }        
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
        	ActionBarHelper.setHomeEnabled(actionBar, false);
    		ActionBarHelper.applyTheme(actionBar, themeStyle);
        }
        
        ListView listView = getListView();
        // Long-pressing a row opens the context menu built in onCreateContextMenu.
        registerForContextMenu(listView);
	    backgroundImage = (ImageView)findViewById(R.id.background_image);
	    if (backgroundImage != null) {
	    	backgroundImage.setImageResource(R.drawable.radio38719_background_image);	
	    }
	    
	    View frostingView = findViewById(R.id.background_frosting);
	    if (frostingView != null) {
	    	// An ARGB colour: a half-transparent dark grey laid over the background image.
	    	frostingView.setBackgroundColor(0x7f333333);
	    }
        
	    // True when track info was being shown or fetched before the restart
	    boolean trackInfoPending;        
		if (savedInstanceState != null) {
			// trackInfoPending is true if a fetch was running or dialog 2 was open before the
			// restart.
			boolean showingSaved = showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
	    	trackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
	    	if (trackInfoItem != null) {
	    		trackInfoPending = true;
	    	} else {
	    		trackInfoPending = showingSaved;
	    	}
	    	trackTitle = savedInstanceState.getString("TrackInfoTitle");
	    	trackAlbum = savedInstanceState.getString("TrackInfoAlbum");
	    	trackArtist = savedInstanceState.getString("TrackInfoArtist");
	    	trackYear = savedInstanceState.getString("TrackInfoYear");
	    	trackShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
	    	trackDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			// These flags carry pending refresh state across a restart, using the same keys
			// onSaveInstanceState writes.
			refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");			
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
			trackInfoPending = false;
		}
		
        // Create or obtain a reference to the playlist
        if (!Radio38719_PlaylistManager.isLoadingOrExpanding(this)) {
        	// While the manager is idle, an expandable playlist is requested from it, and any
        	// other playlist is built at once from the resource arrays and shown.
        	playlistExpandable = Playlist.needsExpansion(this,	R.array.Radio38719_track_types, R.array.Radio38719_track_files);
	        if (playlistExpandable) {
	        	needRefreshAction = true;
	        	boolean useLocal = !showingTrackInfo && !trackInfoPending;
	        	// 86,400,000 ms is 24 hours. When track info is pending or shown, 0 is passed as
	        	// the maximum age instead.
	        	long maxAge = useLocal ? 86400000 : 0;
	        	loadPlaylist(maxAge);
	        } else {
		    	// The same key that expandPlaylist uses, so both ways of building produce the same
		    	// playlist id.
		    	String playlistKey = "Radio38719/radio_playlist_282511_245803_38719";
		    	PlaylistBuilder builder = new PlaylistBuilder(this);
		    	playlist = builder.setId(playlistKey).setResources(this, R.array.Radio38719_track_files, R.array.Radio38719_track_titles, R.array.Radio38719_track_descriptions, R.array.Radio38719_track_types).setExpandMode(ExpandMode.AUTOMATIC).setPlaylistMode(getPlaybackMode()).setRepeatMode(RepeatMode.OFF).setClassName(getClass().getName()).build();
		    	updateListAdapter(listView);
	        }
        } else {
        	// The manager is busy, so no playlist is built here. On a fresh start the flags are
        	// worked out again; after a restart the saved flags are kept.
        	if (savedInstanceState == null) {
	        	boolean fileSupport = Playlist.needsExpansion(this, R.array.Radio38719_track_types, R.array.Radio38719_track_files);
	        	playlistExpandable = fileSupport;
	        	needRefreshAction = fileSupport;
        	}
	        if (Radio38719_PlaylistManager.isExpanding(this)) {
	        	showRefreshProgress();
	        }
		}
		
		// Makes the hardware volume keys control the music stream while this screen is showing.
		setVolumeControlStream(AudioManager.STREAM_MUSIC); 

		ActivityHooks.onCreate(this);

		AnalyticsTracker.startTracking(this);
    }
	
	/**
	 * Checks that external storage is mounted, that the item exists and that it is not a live
	 * stream, then hands the item, the playlist folder and the type to SetRingtoneService. Every
	 * failed check shows a toast instead of starting the service.
	 */
	private void setRingtone(int position, int ringtoneType) {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem selectedItem = null;
				if (playlist.isValidIndex(position) ) {
					selectedItem = playlist.getItem(position);
				}
				if (selectedItem != null) {
					if (selectedItem.getSource().isStream()) {
						String ringtoneName = ringtoneTypeName(ringtoneType);
						String message = getString(R.string.unable_to_set_live_stream, ringtoneName);
						Toast.makeText(this, message, Toast.LENGTH_LONG).show();
					} else {
						boolean allowSetRingtone = true;
						TelephonyManager telephony = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
						// A missing TelephonyManager counts as a phone being present. Only the
						// ringtone type is refused on devices without a phone; notification and
						// alarm sounds are still allowed.
						boolean phoneAttached = (telephony == null) || (telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
						if (!phoneAttached && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
							allowSetRingtone = false;
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						}
						if (allowSetRingtone) {
							Intent serviceIntent = new Intent(this, SetRingtoneService.class);
							serviceIntent.putExtra("com.mivorio.dev245803.app282511.SetRingtoneService.AUDIO_ITEM", selectedItem);
							serviceIntent.putExtra("com.mivorio.dev245803.app282511.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							serviceIntent.putExtra("com.mivorio.dev245803.app282511.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
							startService(serviceIntent);
						}
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_attached_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			String ringtoneName = ringtoneTypeName(ringtoneType);
			String message = getString(R.string.unable_to_set_no_external_storage, ringtoneName);
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();	    						
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Each entry is added with the raw row position as its item id; onContextItemSelected adds
		// listOffset back when the entry is chosen.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		// Create the menu from the information in the selected row
		int targetIndex = info.position + listOffset;
		if (playlist != null) {
			if (playlist.isValidIndex(targetIndex)) {
				AudioItem targetItem = playlist.getItem(targetIndex);
				if (targetItem != null) {
					// The track-info entry, group 6, appears only when the item exists, while the
					// ringtone, notification, alarm and share entries depend only on their flags.
					menu.setHeaderTitle(targetItem.getTitle());
					menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
				} else {
					menu.setHeaderTitle(R.string.audio_context_menu_title);
				}				
				if (ringtoneAllowed) {
					menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
				}
				if (notificationSoundAllowed) {
					menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
				}
				if (alarmSoundAllowed) {
					menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
				}
				if (shareAllowed) {
					menu.add(4, info.position, 0, R.string.audio_context_menu_share);
				}
			}
		}
	}
    
	@Override
	protected Dialog onCreateDialog(int id) {
		// Dialog 2 shows the track details, dialog 3 is an indeterminate progress dialog shown
		// while they are fetched, and dialog 0 is the about box.
		Dialog dialog;
		switch (id) {
			case 2:
				LayoutInflater inflater = LayoutInflater.from(this);
				// Kept in a field because onPrepareDialog fills this same view and
				// onSaveInstanceState reads its scroll position.
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

				dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(R.string.ok, new Radio38719TrackInfoOkListener(this))
					.setOnCancelListener(new Radio38719TrackInfoCancelListener(this))
					.create();
				break;
				
			case 3:
				dialog = new ProgressDialog(this);
			    ((ProgressDialog)dialog).setMessage(getString(R.string.getting_track_info));
			    ((ProgressDialog)dialog).setIndeterminate(true);
			    dialog.setOnCancelListener(new Radio38719ProgressCancelListener(this));
				break;

			case 0:
				dialog = AboutDialog.createAboutDialog(this);
				break;
				
			default:
				dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the screen's own menu first and then appends the default options menu to it.
        MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);    
	    if (shareEnabled) {
		    MenuItem shareItem = menu.findItem(R.id.share);
		    if (shareItem != null) {
		        ShareActionProvider shareProvider = (ShareActionProvider)shareItem.getActionProvider();
		        shareProvider.setShareHistoryFileName("share_history.xml");
		        shareProvider.setShareIntent(buildShareIntent());
		    }
	    } else {
	    	menu.removeItem(R.id.share);
	    }

		// Add default options
		inflater.inflate(R.menu.default_options_menu, menu);
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			// A spinner requested before the menu existed is shown now that refreshMenuItem is
			// available.
			if (refreshInProgress) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);					
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {	
		ActivityHooks.onDestroy(this);
		super.onDestroy();

		AudioService thisService = audioService;
		// Cancelling the fetch keeps it from reporting to an activity that is gone.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		audioService = null;
		
		// Release the background image
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView listView, View view, int itemIndex, long id) {
		// Negative indices are skipped; the click still reaches the superclass.
		int targetIndex = listOffset + itemIndex;
		if (targetIndex >= 0) {
			playTrack(targetIndex);
		}
		super.onListItemClick(listView, view, itemIndex, id);
	}

	// Invoked when the menu item is selected
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        // Items that leave handled false, including the two shuffle items, go on to
        // ActionBarHelper and then to the superclass.
        boolean handled = false;
        switch (item.getItemId()) {
			case R.id.stop:
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction()).setPackage(getPackageName()));
				}
				handled = true;
				break;
				
			case R.id.refresh:
				// The scroll position is saved first so updateListAdapter can restore it once the
				// expanded playlist arrives.
				saveListPosition();
				expandPlaylist();
				handled = true;
				break;
	        	
	    	case R.id.share:
	    		startActivity(buildShareIntent());
	    		handled = true;
	    		break;
	        	
	    	case R.id.shuffle_mode_on:
				setShuffleMode(PlaylistMode.SHUFFLE, null);
	    		break;
	        	
	    	case R.id.shuffle_mode_off:
				setShuffleMode(PlaylistMode.SEQUENTIAL, null);
	    	    	break;

	    	case R.id.repeat_mode_off:
	    		if (playlist != null) {
	    			setRepeatMode(RepeatMode.OFF, null);
					handled = true;
	    		}
	    		break;
	    		
	    	case R.id.repeat_mode_single:
	    		if (playlist != null) {
	    			setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
	    		}
	    	    break;

	    	case R.id.repeat_mode_all:
	    		if (playlist != null) {
	    			setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
	    		}
	    	    break;

	    	case R.id.goto_current_track:
	    		if (playlist != null) {
	    			AudioService thisService = audioService;
	    		}
	    		Toast.makeText(this, R.string.no_current_track_available, Toast.LENGTH_LONG).show();
				handled = true;
	    	    break;

	    	default:
	    		break;
        }
    	
        if (!handled) {
			handled = ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
        }
        return handled;
	}

	@Override
	protected void onPause() {
		ActivityHooks.pauseTimers();
		ActivityHooks.onPause(this);
		super.onPause();
		
		// Stores the scroll position and player state in preferences each time the screen pauses.
		saveListPosition();
		configurationChanging = false;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Every optional section of dialog 2 follows the same rule: the heading, the divider line
		// and the text are shown when the value is non-empty and set to GONE otherwise. An empty
		// title shows the no_title string instead.
		if (id == 2) {
			if (showingTrackInfo) {
				if (trackInfoView != null) {
					TextView textView;
					textView = (TextView)trackInfoView.findViewById(R.id.title_text);
					if (textView != null) {
						if ((trackTitle != null) && (trackTitle.length() > 0)) {
							textView.setText(trackTitle);
						} else {
							textView.setText(getString(R.string.no_title));
						}
					}

					View heading = trackInfoView.findViewById(R.id.artist_heading);
					View line = trackInfoView.findViewById(R.id.artist_line);
					textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
					if ((trackArtist != null) && (trackArtist.length() > 0)) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (textView != null) {
							textView.setText(trackArtist);
							textView.setVisibility(View.VISIBLE);
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}

					heading = trackInfoView.findViewById(R.id.album_heading);
					line = trackInfoView.findViewById(R.id.album_line);
					textView = (TextView)trackInfoView.findViewById(R.id.album_text);
					if ((trackAlbum != null) && (trackAlbum.length() > 0)) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (textView != null) {
							textView.setText(trackAlbum);
							textView.setVisibility(View.VISIBLE);
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}
						
					heading = trackInfoView.findViewById(R.id.year_heading);
					line = trackInfoView.findViewById(R.id.year_line);
					textView = (TextView)trackInfoView.findViewById(R.id.year_text);
					if ((trackYear != null) && (trackYear.length() > 0)) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (textView != null) {
							textView.setText(trackYear);
							textView.setVisibility(View.VISIBLE);
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}

					heading = trackInfoView.findViewById(R.id.shoutcast_heading);
					line = trackInfoView.findViewById(R.id.shoutcast_line);
					textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
					if ((trackShoutcast != null) && (trackShoutcast.length() > 0)) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (textView != null) {
							textView.setText(trackShoutcast);
							textView.setVisibility(View.VISIBLE);
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}

					heading = trackInfoView.findViewById(R.id.description_heading);
					line = trackInfoView.findViewById(R.id.description_line);
					textView = (TextView)trackInfoView.findViewById(R.id.description_text);
					if ((trackDescription != null) && (trackDescription.length() > 0)) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (textView != null) {
							textView.setText(trackDescription);
							textView.setVisibility(View.VISIBLE);
							ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null) {
								// Posted so it runs on a later pass of the UI thread, after the
								// description text is in place.
								scrollView.post(new Radio38719TrackInfoScrollRunnable(this, scrollView));
							}
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}
				}
			}		
		} else if (id == 3) {

			// Starts the fetch for the item chosen in onContextItemSelected or restored in
			// onCreate. Live streams use StatusLoadTask, assets use AssetLoadTask and other items
			// use TrackLoader, and each task is stored so onDestroy can cancel it.
			AudioItem selectedItem = trackInfoItem;
			if (selectedItem != null) {
				DataSource source = selectedItem.getSource();
	    		boolean isLive = source.isStream();
	    		
	    		if (isLive) {
					trackInfoItem = selectedItem;
					Radio38719StatusCallback statusCallback = new Radio38719StatusCallback(this, selectedItem);
					StatusLoadTask task = new StatusLoadTask(statusCallback);
					trackInfoTask = task;
			        task.execute(selectedItem.getUri());
				} else {
	    			trackInfoItem = selectedItem;
	    			Radio38719TrackInfoCallback trackInfoCallback = new Radio38719TrackInfoCallback(this, selectedItem);
					if (selectedItem.isAsset()) {
		    			AssetLoadTask assetTask = new AssetLoadTask(trackInfoCallback);
		    			trackInfoTask = assetTask;
						try {
							String track = selectedItem.getUri();
							// Asset paths are relative to the playlist folder, or to "Radio38719"
							// when there is no playlist; an empty folder leaves the URI unchanged.
							String folder = playlist != null ? playlist.getFolder() : "Radio38719";
							if ((folder != null) && !"".equals(folder)) {
								track = folder + "/" + track;
							}
							AssetFileDescriptor afd = getAssets().openFd(track);
			    			assetTask.execute(afd);
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;
							if (handler != null) {
								handler.post(new Radio38719TrackInfoDisplayRunnable(this, selectedItem));
							}
						}
					} else {
	        			TrackLoader loader = new TrackLoader(trackInfoCallback);
	        			trackInfoTask = loader;
			        	loader.execute(selectedItem.getUri());
					}
				}
			} else {
				if (handler != null) {
					// With no item recorded, an error runnable is posted instead of a fetch.
					handler.post(new Radio38719TrackInfoErrorRunnable(this));
				}
			}
		}
	}
	
	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
      	return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Only manager-provided playlists are refreshed on restart: an EXPANDED status triggers
		// expansion again, and a SAVED status loads the file if it is at most 24 hours old.
		if (playlistExpandable) {
			ActivityHooks.onRestart();
			PlaylistManagerStatus status = Radio38719_PlaylistManager.getStatus(this);
			if (status == PlaylistManagerStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistManagerStatus.SAVED) {
				loadPlaylist(86400000);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedState) {
		super.onRestoreInstanceState(savedState);
		// Kept until onResume, when the list view exists and can take it back.
		listState = savedState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
    	if (listState != null) {
    		getListView().onRestoreInstanceState(listState);
    		// Set to null so the saved position is applied only once.
    		listState = null;
    	}
		ActivityHooks.onResume(this);		
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks that the activity is being recreated for a configuration change; onPause clears
		// the flag again.
		configurationChanging = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// The scroll offset of dialog 2 is saved only while the dialog is showing. The other
		// values are always written, under the keys that onCreate reads back.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
        if (trackInfoItem != null) {
        	outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && (trackInfoView != null)) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackTitle);
		outState.putString("TrackInfoAlbum", trackAlbum);
		outState.putString("TrackInfoArtist", trackArtist);
		outState.putString("TrackInfoYear", trackYear);
		outState.putString("TrackInfoShoutcast", trackShoutcast);
		outState.putString("TrackInfoDescription", trackDescription);
		outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		ActivityHooks.onStart(this);

        // Apply the selected theme
        ActionBarHelper.applyTheme(getSupportActionBar(), themeStyle);        
		
		// Re-read here so a preference changed while the screen was stopped takes effect.
		playerMode = PodcastPreferences.getPlaybackSource(this);

		// Bind to the audio service
		if (!serviceBound && !serviceBindRequested) {
	        serviceBindRequested = true;
			Intent serviceIntent = new Intent("com.mivorio.dev245803.app282511.audio.action.START").setPackage(getPackageName());
			serviceIntent.putExtra("com.mivorio.dev245803.app282511.extra.PLAYER_TYPE", 3);
			bindService(serviceIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		// The cache service is bound on every start, which pairs with the unconditional unbind in
		// onStop.
		bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);

		// Register BroadcastReceiver
		if (audioServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev245803.app282511.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.mivorio.dev245803.app282511.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.mivorio.dev245803.app282511.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.mivorio.dev245803.app282511.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.mivorio.dev245803.app282511.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio38719AudioServiceReceiver(this);
	        if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, intentFilter);
	        }
		}

		if (ringtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev245803.app282511.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.mivorio.dev245803.app282511.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio38719SetRingtoneReceiver(this);
	        if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, intentFilter);
	        }
		}

		if (playlistManagerReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev245803.app282511.Radio38719.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.mivorio.dev245803.app282511.Radio38719.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.mivorio.dev245803.app282511.Radio38719.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.mivorio.dev245803.app282511.Radio38719.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.mivorio.dev245803.app282511.Radio38719.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio38719PlaylistManagerReceiver(this);
	        if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, intentFilter);
	        }
		}

		// Brings the title, the time and the buttons up to date with the service after every
		// start.
		updatePlaybackUi();
	}
	
	@Override
	protected void onStop() {
		super.onStop();		

		// A manager-provided playlist is saved on stop, unless the manager is already saving or
		// expanding it.
		if (playlistExpandable) {
			if (!Radio38719_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}
		
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		
		// Unbind from the audio service
		if (serviceBound) {
			unbindService(audioConnection);
			serviceBound = false;
			serviceBindRequested = false;
		}
		unbindService(cacheConnection);
		
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// The blink stops with the screen; the service connection starts it again while paused.
		stopPositionUpdates();
		// Set to null so the next updatePlaybackUi looks the views up again and refreshes the
		// title.
		trackTitleView = null;
		seekBar = null;
		// Drops any spinner and any pending spinner request; the next start shows it again through
		// onCreate or the manager status.
		hideRefreshProgress();
		ActivityHooks.onStop();
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService thisService = audioService;
	}
	
	private Intent buildShareIntent() {
		String nowPlayingText = "";
		// While the service is active, the text comes from its current title, unless that title is
		// the no_track placeholder, plus its current URI. Otherwise it comes from the local
		// playlist's current item, and the station title is the last fallback.
		if ((audioService != null) && audioService.isActive()) {
			String trackTitle = audioService.getCurrentTrackTitle();
			if ((trackTitle != null) && (trackTitle.length() > 0) && (!trackTitle.equals(getString(R.string.no_track)))) {
				nowPlayingText =  getString(R.string.listening_to) + " " + trackTitle;
			}
			AudioItem trackItem = audioService.getCurrentItem();
			if ((trackItem != null) && trackItem.hasUri()) {
				if (nowPlayingText.length() > 0) {
					nowPlayingText = nowPlayingText + " ";
				}
				nowPlayingText = nowPlayingText + trackItem.getUri();
			}
		} else {
			if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
				AudioItem trackItem = playlist.getCurrentItem();
				nowPlayingText = buildNowPlayingText(trackItem);
			}
		}
		if (nowPlayingText.length() == 0) {
			String station = ActionBarHelper.getThemeTitle(this, themeStyle);
			nowPlayingText = getString(R.string.listening_to) + " " + station;
		}
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
		return shareIntent;
	}

	final void expandPlaylist() {
		// Sends an empty playlist with the shared id and the current modes, together with the
		// resource array ids, to the manager service, which expands it and then saves it to the
		// JSON file. The refresh spinner stays on until it is hidden elsewhere.
		Intent newIntent = new Intent("com.mivorio.dev245803.app282511.Radio38719.PlaylistManager.action.EXPAND", null, this, Radio38719_PlaylistManager.class);
    	String key = "Radio38719/radio_playlist_282511_245803_38719";
    	Playlist newPlaylist = new PlaylistBuilder(this).setId(key).setExpandMode(ExpandMode.AUTOMATIC).setPlaylistMode(getPlaybackMode()).setRepeatMode(RepeatMode.OFF).setClassName(getClass().getName()).build();
		if (newPlaylist != null) {
			newIntent.putExtra("com.mivorio.dev245803.app282511.PlaylistManager.extra.PLAYLIST", newPlaylist);
			newIntent.putExtra("com.mivorio.dev245803.app282511.PlaylistManager.extra.FILES_RES_ID", R.array.Radio38719_track_files);
			newIntent.putExtra("com.mivorio.dev245803.app282511.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio38719_track_titles);
			newIntent.putExtra("com.mivorio.dev245803.app282511.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio38719_track_descriptions);
			newIntent.putExtra("com.mivorio.dev245803.app282511.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio38719_track_types);
			newIntent.putExtra("com.mivorio.dev245803.app282511.PlaylistManager.extra.FILENAME", "Radio38719_playlist.json");
			newIntent.putExtra("com.mivorio.dev245803.app282511.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(newIntent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, "Unable to expand playlist.", Toast.LENGTH_LONG).show();
			// If no playlist can be built, the list is shown again with whatever playlist it
			// already has.
			updateListAdapter(getListView());
		}
	}

	void updateListAdapter(ListView listView) {
		if (listView != null) {
			// The adapter is created once and later only gets the new playlist, so the list view
			// keeps the same adapter object.
			if (getListAdapter() == null) {
				PlaylistAdapter newAdapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio38719);
				setListAdapter(newAdapter);	
			} else {
		    	PlaylistAdapter currentAdapter = (PlaylistAdapter)getListAdapter();
		    	if (currentAdapter != null) {
		    		currentAdapter.setPlaylist(playlist);
		    	}				
			}

			//Restore previous position in playlist
			SharedPreferences prefs = getPreferences(0);
			if (prefs != null) {
				// Reads the first visible row and its pixel offset stored by saveListPosition;
				// both default to 0, which is the top of the list.
				int position = prefs.getInt("listIndex", 0);
				int offset = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(position, offset);
			}
		}
	}

	private void loadPlaylist(long maxAge) {
		Intent newIntent = new Intent("com.mivorio.dev245803.app282511.Radio38719.PlaylistManager.action.LOAD", null, this, Radio38719_PlaylistManager.class);
		newIntent.putExtra("com.mivorio.dev245803.app282511.PlaylistManager.extra.FILENAME", "Radio38719_playlist.json");
		// The manager decides what this age means for the saved file; onCreate passes 24 hours or
		// 0, and onRestart passes 24 hours.
		newIntent.putExtra("com.mivorio.dev245803.app282511.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(newIntent);
	}

	private void playTrack(int trackIndex) {
		if (playlist != null) {
			// Selects the track in the playlist before playback starts, then reads the row from
			// the adapter at the same index.
			playlist.selectIndex(trackIndex);
		}
		AudioItem selectedItem = (AudioItem)getListAdapter().getItem(trackIndex);
		if (selectedItem != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);	
				audioService.prepare();
				// Autoplay is switched off and the index goes in the Intent, so the service plays
				// exactly the chosen track.
				audioService.setAutoPlay(false);
				Intent playIntent = new Intent(audioService.getPlayAction()).setPackage(getPackageName());
		        playIntent.putExtra("com.mivorio.dev245803.app282511.extra.TRACK_INDEX", trackIndex);
		        startService(playIntent);
		        // Set to null so updatePlaybackUi shows the new track's title.
		        trackTitleView = null;

		        // If the activity is not yet bound to the audio service, do so now.
				if (!serviceBound) {
			        serviceBindRequested = true;
			        // The play Intent is also used to bind, so the connection is made to the
			        // service that is just starting playback.
			        bindService(playIntent, audioConnection, Context.BIND_AUTO_CREATE);
				} else {
					updatePlaybackUi();
				}
			}
		}
	}

	void applyPlaylist(Playlist newPlaylist) {
		// Installs a newly loaded playlist in the service and keeps its place. If the service's
		// playlist differs from the local one and is not compatible with the new one, nothing
		// happens. Otherwise the service's index is kept while it still points at the playing
		// item; if it does not, the item is searched for in the new playlist, first as an item and
		// then by URI.
		if ((audioService != null) && (newPlaylist != null)) {
			Playlist currentPlaylist = audioService.getPlaylist();
			if (currentPlaylist != null) {
		    	if (!currentPlaylist.matches(playlist)) {
		    		if (currentPlaylist.isCompatible(newPlaylist)) {
			    		int targetIndex = currentPlaylist.getCurrentIndex();
			    		// For example, if the service is at index 3 and that entry is the playing
			    		// item, index 3 is selected in the new playlist; if it is not, the playing
			    		// item's position in the new playlist is used, and -1 selects nothing.
			    		if ((targetIndex == -1) || (!AudioItem.isSameTrack(currentPlaylist.getItem(targetIndex), audioService.getCurrentItem()))) {
				    		AudioItem currentItem = audioService.getCurrentItem();
				    		if (currentItem != null) {
				    			targetIndex = newPlaylist.indexOf(currentItem);
				    			if (targetIndex == -1) {
				    				targetIndex = newPlaylist.indexOf(currentItem.getUri());
				    			}
				    		} else {
				    			targetIndex = -1;
				    		}
			    		}
			    		if (newPlaylist.isValidIndex(targetIndex)) {
			    			newPlaylist.selectIndex(targetIndex);
			    		}
		    		} else {
		    			return;
		    		}
		    	}
				// The new playlist takes over the service's player state before it replaces the
				// service's playlist.
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.prepare();
		}
	}
	
	private void saveListPosition() {
		int listIndex = getListView().getFirstVisiblePosition();
		View firstItem = getListView().getChildAt(0);
		// This local listOffset is the pixel top of the first visible row, not the field of the
		// same name; a list with no rows gives 0.
		int listOffset = (firstItem == null) ? 0 : firstItem.getTop();
		SharedPreferences prefs = getPreferences(0);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listOffset);
				
				// Save the player state too
				if (playlist != null) {
					// The player state is stored by its enum name, together with the current
					// index.
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}		
	}
    
    final boolean isPlaylistPlaying() {
    	// True when the service holds a playlist compatible with the local one, whether it is
    	// playing or not.
    	return ((audioService != null) && (playlist != null) && playlist.isCompatible(audioService.getPlaylist()));
    }
    
    /** The pending track-info request is over. */
    final void resetTrackInfo() {
    	trackInfoTask = null;
    	trackInfoItem = null;
    }

    /** New track info opens scrolled to its top. */
    final void updateTrackInfoView() {
    	trackInfoScrollY = 0;
    }

    final void hideRefreshProgress() {
    	// Clears both the visible spinner and any pending spinner request.
    	if (refreshMenuItem != null) {
        	refreshMenuItem.setActionView(null);
    	}
		refreshInProgress = false;
    }
    
    
    // SET PLAYBACK STATE TEXT
    final void updatePlaybackUi() {
		// Updates only while the service holds this playlist. The title is set only when
		// trackTitleView is null, the time is shown as formatted, with "0:00" for -1 or an
		// inactive service, and the position update is posted one second ahead while playing.
		if (audioService != null) {
			if (isPlaylistPlaying()) {				
				if (audioService.isActive()) {
					if (trackTitleView == null) {
						setTrackTitle(audioService.getCurrentTrackTitle());
					}

					int currentPosition = audioService.getPosition();
					if (currentPosition != -1) {
						setCurrentTime(TimeFormatter.format(currentPosition));
					} else {
						setCurrentTime("0:00");
					}				
					if (audioService.isPlaying() && currentTimeView != null) {
						currentTimeView.postDelayed(positionUpdater, 1000L);
					}
				} else {
					setCurrentTime("0:00");
				}	
				updatePlayPauseButtons(audioService.isPlaying());
			}
		}
	}
	
    final void savePlaylist() {
		// Sends the current playlist to the manager to be written to the same JSON file that load
		// and expand use.
		Intent newIntent = new Intent("com.mivorio.dev245803.app282511.Radio38719.PlaylistManager.action.SAVE", null, this, Radio38719_PlaylistManager.class);
    	newIntent.putExtra("com.mivorio.dev245803.app282511.PlaylistManager.extra.FILENAME", "Radio38719_playlist.json");
    	newIntent.putExtra("com.mivorio.dev245803.app282511.PlaylistManager.extra.PLAYLIST", playlist);
    	startService(newIntent);
	}

	private void setShuffleMode(PlaylistMode mode, String messageText) {
		// The mode is applied to both the local and the service playlist and stored under
		// PLAYLIST_MODE, which getPlaybackMode reads back. A null or empty message skips the
		// toast.
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}
		Playlist servicePlaylist = null;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(mode);
		}
    	SharedPreferences prefs = getSharedPreferences("com.mivorio.dev245803.app282511.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if ((messageText != null) && (messageText.length() > 0)) {
			showToast(messageText);
		}
	}
	
	private void setRepeatMode(RepeatMode newMode, String messageText) {
		// Both the service and the local playlist get the new mode, and it is stored under
		// REPEAT_MODE.
		if (audioService != null) {
			audioService.setRepeatMode(newMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(newMode);
		}
    	SharedPreferences prefs = getSharedPreferences("com.mivorio.dev245803.app282511.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", newMode.name());
				editor.commit();
			}
		}
		if ((messageText != null) && (messageText.length() > 0)) {
			showToast(messageText);
		}
	}
    
    final PlaylistMode getPlaybackMode() {
    	// Falls back to SEQUENTIAL when nothing is stored; a stored string that names no constant
    	// makes valueOf throw IllegalArgumentException.
    	PlaylistMode newMode = PlaylistMode.valueOf(getSharedPreferences("com.mivorio.dev245803.app282511.AudioActivity", Context.MODE_PRIVATE).getString("PLAYLIST_MODE", "SEQUENTIAL"));
    	if (newMode == null) {
    		if (playlist != null) {
    			newMode = playlist.getPlaylistMode();
    		} else if (audioService != null) {
    			newMode = audioService.getPlaylistMode();
    		} else {
    			newMode = PlaylistMode.SEQUENTIAL;
    		}
    	}
		return newMode;
    }
    
	private void showRefreshProgress() {
		// With no menu item yet, only the request is recorded, and onCreateOptionsMenu shows the
		// spinner later.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		} else {
			refreshInProgress = true;
		}
	}
	
	void setCurrentTime(String value) {
		// The view is looked up once and then reused until onStop resets the time view state.
		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(value);
		}
	}

	private String ringtoneTypeName(int type) {
		String name;
		// Accepts only the three RingtoneManager types; any other value throws.
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE:
				name = getString(R.string.ringtone);
				break;

			case RingtoneManager.TYPE_NOTIFICATION:
				name = getString(R.string.notification_sound);
				break;

			case RingtoneManager.TYPE_ALARM:
				name = getString(R.string.alarm_sound);
				break;

			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		return name;
	}
	
	void setTrackTitle(String value) {
		// statusText is stored even when no title view is found, so the saved state still holds
		// the text.
		statusText = value;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(value);
		}
	}

	void startPositionUpdates() {
		if (progressIndicator != null) {
			progressIndicator.start();
		}
	}
	
	void stopPositionUpdates() {
		// Does nothing before the time view has been found. It leaves the time visible whatever
		// state the periodic task left it in.
		if ((progressIndicator != null) && (currentTimeView != null)) {
			progressIndicator.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	void updatePlayPauseButtons(boolean isPlaying) {
		// Shows pause only while this playlist is the one playing; otherwise play is shown, so
		// exactly one of the two buttons is visible.
		boolean playing = isPlaying && isPlaylistPlaying();
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playing) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}	
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (playing) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}	
		}
	}

	// True when the cache service holds a local file for the given uri
	boolean isCached(String uri) {
		// False without a bound cache service or with a null or empty URI; otherwise it checks
		// whether the path the service reports exists on disk.
		return (audioCacheService != null) && (uri != null) && (uri.length() > 0) && new File(audioCacheService.getFilePath(uri)).exists();
	}

	void resetProgress() {
		// Puts the seek bar back to 0 and the time to "0:00"; a missing seek bar is skipped.
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}
	
	private void showToast( String text) {
		if ((text != null) && (text.length() > 0)) {
			// One Toast is reused, so each message replaces the text of the one before it.
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(text);
				toast.show();
			}
		}
	}

}
