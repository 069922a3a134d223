/*
 * Drives the audio player service through its start-command intents under Robolectric and checks
 * the state broadcasts it sends. Before each test, bind() binds a fresh service, registers media
 * info on ShadowMediaPlayer for every item of the Radio38719 playlist, then sets that playlist and
 * prepares it. send() delivers one action and advances the main looper 100 ms, which is long
 * enough for the 50 ms preparation to finish. statesSince and last read back the application's
 * broadcast list, so tests take a mark with sent() before an action and see only the broadcasts
 * that action caused.
 */
package com.mivorio.dev245803.app282511;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
	/**
	 * Prefix shared by every action, extra and broadcast name used here; each name is built by
	 * appending to it.
	 */
	static final String P = "com.mivorio.dev245803.app282511.";
	private final Application app = RuntimeEnvironment.getApplication();
	private AudioService service;
	private Playlist playlist;

	@BeforeClass
	public static void startHost() throws Exception {
		// Runs once before any test in the class, not once per test.
		StandIn.start();
	}

	/** Lets the player's data sources load: a 10 s track, prepared after 50 ms. */
	static void mediaInfo(String uri) {
		// The URI becomes the same DataSource key the shadow player looks up when the service sets
		// that URI, so the track can be prepared instead of failing.
		ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(RuntimeEnvironment.getApplication(), android.net.Uri.parse(uri)),
			new ShadowMediaPlayer.MediaInfo(10000, 50));
	}

	/** Binds the player as the radio screens do, through the START action. */
	@Before
	public void bind() {
		// Resolving the START intent through the package manager checks that the manifest routes
		// it to SoundboardService before the test builds that service directly.
		Intent start = new Intent(P + "audio.action.START").putExtra(P + "extra.PLAYER_TYPE", 3);
		ComponentName player = app.getPackageManager().resolveService(start, 0).getComponentInfo().getComponentName();
		assertEquals(SoundboardService.class.getName(), player.getClassName());
		// The binder from onBind is unwrapped to the service itself so tests can call its methods;
		// onStartCommand is only called later, through send().
		service = (AudioService) ((ServiceBinder) Robolectric.buildService(SoundboardService.class, start).create().get().onBind(start)).getService();
		playlist = new PlaylistBuilder("Radio38719/radio_playlist", "Radio38719").setResources(app, R.array.Radio38719_track_files,
			R.array.Radio38719_track_titles, R.array.Radio38719_track_descriptions, R.array.Radio38719_track_types).build();
		// Media info has to be registered before prepare(), so that every track the playlist can
		// move to is known to the shadow player.
		for (AudioItem item : playlist.items) {
			mediaInfo(item.getUri());
		}
		service.setPlaylist(playlist);
		service.prepare();
	}

	private void send(String action, int trackIndex) {
		// Flags 0 and start id 1 match a first delivery. The 100 ms idle lets the 50 ms
		// preparation complete, so a play shows both Preparing and Playing.
		Intent intent = new Intent(action).putExtra(P + "extra.TRACK_INDEX", trackIndex).putExtra(P + "extra.PLAYER_TYPE", 3);
		service.onStartCommand(intent, 0, 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/**
	 * Keeps only STATE_CHANGED broadcasts from index from onward, in send order; from is a count
	 * taken earlier with sent().
	 */
	private List<String> statesSince(int from) {
		List<String> states = new ArrayList<String>();
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		for (Intent intent : sent.subList(from, sent.size())) {
			if ((P + "broadcast.STATE_CHANGED").equals(intent.getAction())) states.add(intent.getStringExtra(P + "extra.STATE"));
		}
		return states;
	}

	/**
	 * Scans backwards so the newest broadcast with the given suffix wins, and fails the test if
	 * none was sent.
	 */
	private Intent last(String action) {
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		for (int i = sent.size() - 1; i >= 0; i--) {
			if ((P + "broadcast." + action).equals(sent.get(i).getAction())) return sent.get(i);
		}
		throw new AssertionError("no " + action);
	}

	private int sent() {
		return shadowOf(app).getBroadcastIntents().size();
	}

	@Test
	public void playsPausesResumesSkipsAndStops() {
		int mark = sent();
		// Playing index 1 makes it the playlist's current item, which is checked below.
		send(service.getPlayAction(), 1);
		assertEquals(List.of("Preparing", "Playing"), statesSince(mark));
		assertEquals("Listening to Stand-in Playlist Station", last("NOW_PLAYING_TEXT_CHANGED").getStringExtra(P + "extra.NOW_PLAYING_TEXT"));
		assertEquals(1, playlist.getCurrentIndex());
		// The broadcast is expected to carry player type 1, not the 3 sent in the request.
		assertEquals(1, last("STATE_CHANGED").getIntExtra(P + "extra.PLAYER_TYPE", 0));

		// One more second of looper time should bring position updates; the last one must be
		// within 100 ms of 1000.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(1000, last("POSITION_CHANGED").getIntExtra(P + "extra.SEEK_POSITION", -1), 100);

		mark = sent();
		send(service.getPauseAction(), 1);
		assertEquals(List.of("Paused"), statesSince(mark));
		mark = sent();
		send(service.getPlayAction(), 1);
		assertEquals(List.of("Playing"), statesSince(mark));

		mark = sent();
		// Skip moves to the next item, which goes through Preparing again.
		send(service.getSkipAction(), 1);
		assertEquals(List.of("Preparing", "Playing"), statesSince(mark));
		assertEquals("Stand-in Stream", service.getCurrentTrackTitle());

		mark = sent();
		send(service.getStopAction(), 0);
		assertEquals(List.of("Stopped"), statesSince(mark));
		// After a stop the service reports position -1.
		assertEquals(-1, service.getPosition());
	}

	@Test
	public void aSourceThatFailsSendsAnError() {
		// Registering an exception for item 0's source makes the shadow player throw IOException
		// when that source is set, so the play fails.
		ShadowMediaPlayer.addException(org.robolectric.shadows.util.DataSource.toDataSource(app, android.net.Uri.parse(playlist.getUri(0))), new IOException("refused"));
		int mark = sent();
		send(service.getPlayAction(), 0);
		// Only the last state is asserted: the failure must leave the player Stopped.
		assertEquals("Stopped", statesSince(mark).get(statesSince(mark).size() - 1));
		assertEquals("refused", last("ERROR").getStringExtra(P + "extra.ERROR_MESSAGE"));
	}

	@Test
	public void theEndOfATrackRepeatsItOrMovesOnOrStops() {
		send(service.getPlayAction(), 0);
		service.setRepeatMode(RepeatMode.ONE_TRACK);
		// 11 s is longer than the 10 s track, so the track ends once; with ONE_TRACK the same
		// index, 0, plays again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		assertEquals(0, playlist.getCurrentIndex());
		assertEquals(PlaybackState.Playing, service.getState());
		service.setRepeatMode(RepeatMode.OFF);
		// With repeat OFF the next end of a track moves on to index 1, and the end after that
		// stops the player and sets the index to -1.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		assertEquals(1, playlist.getCurrentIndex());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		assertEquals(PlaybackState.Stopped, service.getState());
		assertEquals(-1, playlist.getCurrentIndex());
	}
}
