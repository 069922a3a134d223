package com.mivorio.dev245803.app282511;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;

/**
 * Plays the selected item of a Playlist (a stream, a file or an asset) with a MediaPlayer, moves
 * through the playlist by its PlaylistMode and RepeatMode, and tells the screens what it does
 * through broadcasts: STATE_CHANGED, NOW_PLAYING_TEXT_CHANGED, POSITION_CHANGED (every second
 * while playing), TRACK_CHANGED and ERROR. A subclass names the actions it answers.
 */
abstract class AudioService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	static final String PREFIX = "com.mivorio.dev245803.app282511.";
	static final String EXTRA_TRACK_INDEX = PREFIX + "extra.TRACK_INDEX";
	private static final int NOTIFICATION_ID = 1;
	private static final long POSITION_INTERVAL_MILLIS = 1000;
	PlaybackState playbackState = PlaybackState.Stopped;
	AudioPlayer player;
	FocusState focusState = FocusState.NoFocusNoDuck;
	AudioFocusHelper focusManager;
	private Playlist playlist;
	private AudioItem currentItem;
	private boolean autoPlay;
	private int resumePosition;
	private final Handler handler = new Handler();
	private final Runnable positionTick = new Runnable() {
		public void run() {
			sendBroadcast(new Intent(PREFIX + "broadcast.POSITION_CHANGED").putExtra(PREFIX + "extra.SEEK_POSITION", getPosition()));
			handler.postDelayed(this, POSITION_INTERVAL_MILLIS);
		}
	};

	abstract int getType();
	abstract int getMode();
	public abstract String getPlayAction();
	public abstract String getPauseAction();
	public abstract String getStopAction();
	public abstract String getSkipAction();
	public abstract String getRewindAction();
	protected abstract void onAudioStart();
	protected abstract void onAudioStop();
	protected abstract void onAudioPause();
	protected abstract void onAudioRelease();
	protected abstract void notifyTitle(String media);
	protected abstract void notifyProgress(String title, long progress);
	abstract void requestAudioFocus();

	@Override
	public void onCreate() {
		super.onCreate();
		focusManager = new AudioFocusHelper(this);
	}

	@Override
	public void onDestroy() {
		stop();
		super.onDestroy();
	}

	Playlist getPlaylist() {
		return playlist;
	}

	void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
	}

	/**
	 * Brings the service in step with a playlist it was just handed: the track it is playing stays
	 * selected; with auto play set, a stopped service starts the selected track.
	 */
	void prepare() {
		if (playlist == null) {
			return;
		}
		if (currentItem != null && isActive() && !AudioItem.isSameTrack(playlist.getCurrentItem(), currentItem) && playlist.indexOf(currentItem) != -1) {
			playlist.selectIndex(playlist.indexOf(currentItem));
		}
		playlist.setPlayerState(playbackState);
		if (autoPlay && !isActive() && playlist.getCurrentItem() != null) {
			playCurrent();
		}
	}

	void setAutoPlay(boolean autoPlay) {
		this.autoPlay = autoPlay;
	}

	/** The current track starts from its beginning the next time. */
	void clearPending() {
		resumePosition = 0;
	}

	PlaybackState getState() {
		return playbackState;
	}

	boolean isActive() {
		return playbackState != PlaybackState.Stopped;
	}

	boolean isPlaying() {
		return playbackState == PlaybackState.Playing;
	}

	boolean isPaused() {
		return playbackState == PlaybackState.Paused;
	}

	/** The current track comes from the network as a live stream. */
	boolean isStreaming() {
		return currentItem != null && currentItem.getSource().isStream();
	}

	AudioItem getCurrentItem() {
		return currentItem;
	}

	String getTitle() {
		return currentItem != null ? currentItem.getTitle() : "";
	}

	String getCurrentTrackTitle() {
		return currentItem != null ? currentItem.getTitle() : getString(R.string.no_track);
	}

	/** In milliseconds; -1 while no track is loaded. */
	int getPosition() {
		return player != null ? player.getPosition() : -1;
	}

	PlaylistMode getPlaylistMode() {
		return playlist != null ? playlist.getPlaylistMode() : PlaylistMode.SEQUENTIAL;
	}

	void setRepeatMode(RepeatMode mode) {
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
	}

	/** Records the state, tells the screens and runs the subclass's hook. */
	void setState(PlaybackState state) {
		playbackState = state;
		if (playlist != null) {
			playlist.setPlayerState(state);
		}
		handler.removeCallbacks(positionTick);
		if (state == PlaybackState.Playing) {
			handler.postDelayed(positionTick, POSITION_INTERVAL_MILLIS);
			onAudioStart();
		}
		else if (state == PlaybackState.Paused) {
			onAudioPause();
		}
		else if (state == PlaybackState.Stopped) {
			onAudioStop();
		}
		sendBroadcast(new Intent(PREFIX + "broadcast.STATE_CHANGED").putExtra(PREFIX + "extra.STATE", state.name()).putExtra(PREFIX + "extra.PLAYER_TYPE", getType()));
	}

	void log(String message) {
		Log.d(getClass().getSimpleName(), message);
	}

	/** Plays the track at TRACK_INDEX; a paused track that is asked for again resumes. */
	void play(Intent intent) {
		if (playlist == null) {
			sendError(getString(R.string.error_no_playlist));
			return;
		}
		int index = intent.getIntExtra(EXTRA_TRACK_INDEX, playlist.getCurrentIndex());
		if (playbackState == PlaybackState.Paused && player != null && (index == -1 || AudioItem.isSameTrack(playlist.getItem(index), currentItem))) {
			requestAudioFocus();
			player.mediaPlayer.start();
			setState(PlaybackState.Playing);
			return;
		}
		if (index == -1) {
			index = 0;
		}
		playlist.selectIndex(index);
		playCurrent();
	}

	private void playCurrent() {
		releasePlayer();
		currentItem = playlist.getCurrentItem();
		if (currentItem == null) {
			setState(PlaybackState.Stopped);
			return;
		}
		requestAudioFocus();
		sendBroadcast(new Intent(PREFIX + "broadcast.TRACK_CHANGED"));
		setState(PlaybackState.Preparing);
		sendBroadcast(new Intent(PREFIX + "broadcast.NOW_PLAYING_TEXT_CHANGED").putExtra(PREFIX + "extra.NOW_PLAYING_TEXT", getNowPlayingText()));
		notifyTitle(currentItem.getTitle());
		try {
			player = new AudioPlayer(this, currentItem);
			if (resumePosition > 0 && player.supports(PlayerFeature.SEEK_TO)) {
				player.seekTo(resumePosition);
			}
		}
		catch (IOException e) {
			failed(e.getMessage());
		}
		catch (RuntimeException e) {
			failed(e.getMessage());
		}
	}

	private String getNowPlayingText() {
		return getString(R.string.listening_to) + " " + currentItem.getTitle();
	}

	/** Pauses a playing track; giveUpFocus also lets other apps play. */
	void pause(boolean giveUpFocus) {
		if (playbackState == PlaybackState.Playing && player != null) {
			player.mediaPlayer.pause();
			resumePosition = player.getPosition();
			if (giveUpFocus && focusManager != null) {
				focusManager.abandon();
				focusState = FocusState.NoFocusNoDuck;
			}
			setState(PlaybackState.Paused);
			updateNotification();
		}
	}

	void skip() {
		if (playlist != null && playlist.advance(AdvanceMode.MANUAL)) {
			resumePosition = 0;
			playCurrent();
		}
	}

	void rewind() {
		if (playlist != null) {
			playlist.previous();
			resumePosition = 0;
			playCurrent();
		}
	}

	void stop() {
		releasePlayer();
		resumePosition = 0;
		if (focusManager != null) {
			focusManager.abandon();
		}
		focusState = FocusState.NoFocusNoDuck;
		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
		if (playbackState != PlaybackState.Stopped) {
			setState(PlaybackState.Stopped);
		}
	}

	/** Plays the address in the intent's data as a playlist of its own. */
	void handleUrl(Intent intent) {
		if (intent.getDataString() != null) {
			playlist = new PlaylistBuilder(intent.getDataString(), getClass().getName())
				.addTracks(new String[] { intent.getDataString() }, new String[] { intent.getDataString() }, new String[] { "" }, new String[] { DataSource.FILE.trackType }).build();
			playlist.selectIndex(0);
			playCurrent();
		}
	}

	void updateNotification() {
		if (currentItem == null) {
			return;
		}
		Notification notification = new Notification.Builder(this).setSmallIcon(R.drawable.ic_launcher_icon)
			.setContentTitle(getString(R.string.app_name)).setContentText(getNowPlayingText()).setOngoing(isPlaying()).build();
		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, notification);
	}

	private void releasePlayer() {
		handler.removeCallbacks(positionTick);
		if (player != null) {
			player.release();
			player = null;
			onAudioRelease();
		}
	}

	private void failed(String message) {
		releasePlayer();
		setState(PlaybackState.Stopped);
		sendError(message);
	}

	private void sendError(String message) {
		sendBroadcast(new Intent(PREFIX + "broadcast.ERROR").putExtra(PREFIX + "extra.ERROR_MESSAGE", message));
	}

	/** At the end of a track the playlist chooses the next, or playback stops. */
	public void onCompletion(MediaPlayer mediaPlayer) {
		resumePosition = 0;
		if (playlist != null && playlist.advance(AdvanceMode.AUTOMATIC)) {
			playCurrent();
		}
		else {
			stop();
		}
	}

	public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
		failed(getString(R.string.unable_to_play, currentItem != null ? currentItem.getTitle() : ""));
		return true;
	}
}
