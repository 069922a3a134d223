/*
 * Checks the four Radio playlist manager services through the intents their screens send: EXPAND,
 * LOAD, SAVE and CANCEL. intent() builds a collapsed playlist plus the resource ids and file name
 * a manager needs, all derived from its class name. run() builds a fresh service, and send()
 * delivers an intent and drains the IntentService's own worker looper, so handling is done when it
 * returns. Results come back as broadcasts, read with lastBroadcast, and saved playlists land in
 * the app's files directory. Steps within a loop share these files, so their order matters.
 */
package com.mivorio.dev245803.app282511;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
	/**
	 * Prefix of every extra key the managers read or broadcast.
	 */
	static final String EXTRA = "com.mivorio.dev245803.app282511.PlaylistManager.extra.";
	static final Class<?>[] MANAGERS = { Radio38719_PlaylistManager.class, Radio38720_PlaylistManager.class,
		Radio38721_PlaylistManager.class, Radio38722_PlaylistManager.class };
	private final Application app = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void startHost() throws Exception {
		StandIn.start();
	}

	static String screen(Class<?> manager) {
		// Radio38719_PlaylistManager gives Radio38719, which prefixes the action, resource and
		// file names.
		return manager.getSimpleName().replace("_PlaylistManager", "");
	}

	private int array(Class<?> manager, String kind) {
		// Looks up an array such as Radio38719_track_files by name; getIdentifier returns 0 when
		// no such array exists.
		return app.getResources().getIdentifier(screen(manager) + "_track_" + kind, "array", app.getPackageName());
	}

	/** The intent as the manager's screen sends it. */
	private Intent intent(Class<?> manager, String action) {
		Intent intent = new Intent("com.mivorio.dev245803.app282511." + screen(manager) + ".PlaylistManager.action." + action, null, app, manager);
		// The playlist holds only its id, modes and class name; the tests expect an expand to fill
		// in one track per entry of the files array.
		Playlist collapsed = new PlaylistBuilder(app).setId(screen(manager) + "/radio_playlist").setExpandMode(ExpandMode.AUTOMATIC)
			.setPlaylistMode(PlaylistMode.SEQUENTIAL).setRepeatMode(RepeatMode.OFF).setClassName("com.mivorio.dev245803.app282511." + screen(manager)).build();
		intent.putExtra(EXTRA + "PLAYLIST", collapsed);
		intent.putExtra(EXTRA + "FILES_RES_ID", array(manager, "files"));
		intent.putExtra(EXTRA + "TITLES_RES_ID", array(manager, "titles"));
		intent.putExtra(EXTRA + "DESCRIPTIONS_RES_ID", array(manager, "descriptions"));
		intent.putExtra(EXTRA + "TRACK_TYPES_RES_ID", array(manager, "types"));
		intent.putExtra(EXTRA + "FILENAME", screen(manager) + "_playlist.json");
		// Makes EXPAND also write its result to FILENAME, which the LOAD steps later read.
		intent.putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
		return intent;
	}

	/** Hands the intent to the manager as the host does, and waits for its worker thread. */
	static void send(IntentService service, Intent intent) throws Exception {
		service.onStartCommand(intent, 0, 1);
		// mServiceLooper is private in IntentService. onStartCommand only queues the intent on
		// that worker looper, so idling the looper runs onHandleIntent before send returns.
		Field looper = IntentService.class.getDeclaredField("mServiceLooper");
		looper.setAccessible(true);
		shadowOf((Looper) looper.get(service)).idle();
	}

	private IntentService run(Class<?> manager, Intent intent) throws Exception {
		IntentService service = (IntentService) Robolectric.buildService(manager.asSubclass(IntentService.class), intent).create().get();
		send(service, intent);
		return service;
	}

	private Intent lastBroadcast(Class<?> manager, String name) {
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		String action = "com.mivorio.dev245803.app282511." + screen(manager) + ".PlaylistManager.broadcast." + name;
		for (int i = sent.size() - 1; i >= 0; i--) {
			if (action.equals(sent.get(i).getAction())) return sent.get(i);
		}
		throw new AssertionError("no broadcast " + action);
	}

	@Test
	public void expandResolvesTheStationLinkBroadcastsAndSaves() throws Exception {
		for (Class<?> manager : MANAGERS) {
			run(manager, intent(manager, "EXPAND"));
			Playlist expanded = lastBroadcast(manager, "PLAYLIST_EXPANDED").getParcelableExtra(EXTRA + "PLAYLIST");
			String[] files = app.getResources().getStringArray(array(manager, "files"));
			assertEquals(files.length, expanded.getCount());
			// Item 1's station link is resolved to the stream it points to, and the item is marked
			// as a stream.
			assertEquals(StandIn.HOST + "/stream", expanded.getItem(1).getUri());
			assertTrue(expanded.getItem(1).getSource().isStream());
			assertEquals(screen(manager), expanded.getFolder());
			// Fails unless a PLAYLIST_SAVED broadcast was sent.
			lastBroadcast(manager, "PLAYLIST_SAVED");
			assertTrue(new File(app.getFilesDir(), screen(manager) + "_playlist.json").isFile());
		}
	}

	@Test
	public void loadBroadcastsTheSavedPlaylistOrWhyItIsNotLoaded() throws Exception {
		for (Class<?> manager : MANAGERS) {
			run(manager, intent(manager, "LOAD"));
			// Before any expand no file exists for the manager, so the load reports NOT_FOUND.
			assertEquals("NOT_FOUND", lastBroadcast(manager, "PLAYLIST_NOT_LOADED").getStringExtra(EXTRA + "STATUS"));
			run(manager, intent(manager, "EXPAND"));
			run(manager, intent(manager, "LOAD"));
			Playlist loaded = lastBroadcast(manager, "PLAYLIST_LOADED").getParcelableExtra(EXTRA + "PLAYLIST");
			assertEquals(screen(manager) + "/radio_playlist", loaded.getId());
			assertEquals(StandIn.HOST + "/stream", loaded.getItem(1).getUri());
			// Sleeping 5 ms makes the saved file older than the 1 ms MAX_AGE_MILLISECS, so it is
			// reported as STALE.
			Thread.sleep(5);
			run(manager, intent(manager, "LOAD").putExtra(EXTRA + "MAX_AGE_MILLISECS", 1L));
			assertEquals("STALE", lastBroadcast(manager, "PLAYLIST_NOT_LOADED").getStringExtra(EXTRA + "STATUS"));
			// A save that was cut short leaves a file that is no playlist.
			Files.write(new File(app.getFilesDir(), screen(manager) + "_playlist.json").toPath(), "{\"id\":".getBytes());
			// A truncated JSON file is reported as ERROR_LOADING, not NOT_FOUND.
			run(manager, intent(manager, "LOAD"));
			assertEquals("ERROR_LOADING", lastBroadcast(manager, "PLAYLIST_NOT_LOADED").getStringExtra(EXTRA + "STATUS"));
		}
	}

	@Test
	public void saveWritesThePlaylist() throws Exception {
		for (Class<?> manager : MANAGERS) {
			Intent save = intent(manager, "SAVE");
			Playlist playlist = new PlaylistBuilder(screen(manager) + "/radio_playlist", screen(manager))
				.setResources(app, array(manager, "files"), array(manager, "titles"), array(manager, "descriptions"), array(manager, "types")).build();
			// SAVE takes the playlist from the PLAYLIST extra, which replaces the collapsed one
			// intent() put there.
			run(manager, save.putExtra(EXTRA + "PLAYLIST", playlist));
			lastBroadcast(manager, "PLAYLIST_SAVED");
			run(manager, intent(manager, "LOAD"));
			assertEquals(playlist.getCount(), ((Playlist) lastBroadcast(manager, "PLAYLIST_LOADED").getParcelableExtra(EXTRA + "PLAYLIST")).getCount());
		}
	}

	@Test
	public void aCancelWhileExpandingIsReportedAsCancelled() throws Exception {
		// The default ProxySelector is saved here and restored in finally, so the hook below
		// cannot reach other tests.
		ProxySelector proxies = ProxySelector.getDefault();
		try {
			for (Class<?> manager : MANAGERS) {
				Intent expand = intent(manager, "EXPAND");
				IntentService service = (IntentService) Robolectric.buildService(manager.asSubclass(IntentService.class), expand).create().get();
				// The cancel arrives while the station link is being resolved.
				ProxySelector.setDefault(new ProxySelector() {
					@Override
					public List<Proxy> select(URI uri) {
						// select runs for each connection the expand opens, so a CANCEL with start
						// id 2 is sent every time.
						service.onStartCommand(intent(manager, "CANCEL"), 0, 2);
						// NO_PROXY lets the connection go out directly.
						return List.of(Proxy.NO_PROXY);
					}

					@Override
					public void connectFailed(URI uri, SocketAddress address, IOException e) {
					}
				});
				send(service, expand);
				assertEquals("CANCELLED_EXPANDING", lastBroadcast(manager, "ERROR").getStringExtra(EXTRA + "STATUS"));
			}
		}
		finally {
			ProxySelector.setDefault(proxies);
		}
	}

	@Test
	public void cancelWinsOverALoad() throws Exception {
		for (Class<?> manager : MANAGERS) {
			run(manager, intent(manager, "EXPAND"));
			// run returns the very service that received CANCEL, and LOAD is sent to that same
			// instance, so the cancel is expected to stop the load.
			IntentService service = run(manager, intent(manager, "CANCEL"));
			send(service, intent(manager, "LOAD"));
			assertEquals("CANCELLED_LOADING", lastBroadcast(manager, "ERROR").getStringExtra(EXTRA + "STATUS"));
		}
	}
}
