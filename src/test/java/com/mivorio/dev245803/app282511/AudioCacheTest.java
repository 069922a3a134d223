/*
 * Robolectric tests for AudioCacheService. Each test sends an action intent straight to the
 * cache's onStartCommand and runs the services the cache starts, such as FileDownloader. It then
 * checks the broadcasts, the files on disk and the item's state. Files come from StandIn.HOST,
 * which is started once for the class; runStartedServices plays the host's part for the services.
 */
package com.mivorio.dev245803.app282511;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheTest {
	/**
	 * Prefix of every action and extra name used below.
	 */
	static final String P = "com.mivorio.dev245803.app282511.";
	/**
	 * This file is compared by size with stubs/host/data/audio/sample.wav.
	 */
	static final String CLIP = StandIn.HOST + "/audio/sample.wav";
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * One instance per service class name, kept for the whole test, so repeated intents reach the
	 * same service.
	 */
	private final Map<String, Service> running = new HashMap<String, Service>();
	private AudioCacheService cache;

	@BeforeClass
	public static void startHost() throws Exception {
		StandIn.start();
	}

	@Before
	public void startCache() {
		// With external storage reported as mounted, SettingsFlags.isStorageAvailable() returns
		// true.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		cache = Robolectric.buildService(AudioCacheService.class).create().get();
	}

	/** Does the host's part: hands each intent the app started to its service, then delivers the broadcasts. */
	private void runStartedServices(boolean wait) throws Exception {
		Intent next;
		while ((next = shadowOf(app).getNextStartedService()) != null) {
			String name = next.getComponent() != null ? next.getComponent().getClassName()
				: app.getPackageManager().resolveService(next, 0).serviceInfo.name;
			Service service = running.get(name);
			if (service == null) {
				service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), next).create().get();
				running.put(name, service);
			}
			// With wait set, every started service must be an IntentService, or the cast fails.
			// Without it, onStartCommand returns while the work continues in the background.
			if (wait) {
				PlaylistManagerTest.send((IntentService) service, next);
			}
			else {
				service.onStartCommand(next, 0, 1);
			}
			// Idling after each service delivers its broadcasts and any starts it made before the
			// next one is read.
			shadowOf(Looper.getMainLooper()).idle();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void command(String action, String uri, String fileName) throws Exception {
		Intent intent = new Intent(P + "AudioCache.action." + action).putExtra(P + "extra.FROM_URI", uri).putExtra(P + "extra.FILENAME", fileName);
		// The cache is driven directly instead of through startService, and whatever it starts is
		// then run to completion.
		cache.onStartCommand(intent, 0, 1);
		runStartedServices(true);
	}

	/**
	 * Searches newest first, so the latest broadcast of the action wins; having none fails the
	 * test.
	 */
	private Intent last(String action) {
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		for (int i = sent.size() - 1; i >= 0; i--) {
			if ((P + "AudioCache.broadcast." + action).equals(sent.get(i).getAction())) return sent.get(i);
		}
		throw new AssertionError("no " + action);
	}

	@Test
	public void aDownloadLandsInTheCacheAndIsMarkedDownloaded() throws Exception {
		command("DOWNLOAD", CLIP, null);
		Intent downloaded = last("DOWNLOADED");
		File file = new File(downloaded.getStringExtra(P + "extra.TO_PATH"));
		// The downloaded file must be as long as the source file and sit directly in the cache
		// folder.
		assertEquals(new File(stubData("audio/sample.wav")).length(), file.length());
		assertEquals(cache.getCachePath(), file.getParent());
		assertTrue(cache.getItem(CLIP).isCached());
		assertEquals(CacheItemState.DOWNLOADED, cache.getStatus(CLIP));
	}

	/**
	 * The path is relative to the working directory that the tests run in.
	 */
	private static String stubData(String path) {
		return "stubs/host/data/" + path;
	}

	@Test
	public void theMapSurvivesASaveAndALoad() throws Exception {
		command("DOWNLOAD", CLIP, null);
		String path = cache.getFilePath(CLIP);
		// Saving needs only the file name; the address extra is null.
		command("SAVE_CACHE", null, "Radio38721_cache.dat");
		assertEquals("Radio38721_cache.dat", last("SAVED").getStringExtra(P + "extra.FILENAME"));
		// A fresh instance starts with an empty map, so the later checks show that the load
		// restored it.
		cache = Robolectric.buildService(AudioCacheService.class).create().get();
		assertFalse(cache.hasItem(CLIP));
		command("LOAD_CACHE", null, "Radio38721_cache.dat");
		assertEquals("Radio38721_cache.dat", last("LOADED").getStringExtra(P + "extra.FILENAME"));
		assertEquals(path, cache.getFilePath(CLIP));
		assertTrue(cache.getItem(CLIP).isCached());
	}

	@Test
	public void deleteRemovesTheFile() throws Exception {
		command("DOWNLOAD", CLIP, null);
		File file = new File(cache.getFilePath(CLIP));
		assertTrue(file.exists());
		command("DELETE", CLIP, null);
		// Deletion may finish after the command returns, so the test polls up to 100 times 20 ms,
		// about 2 seconds.
		for (int i = 0; i < 100 && file.exists(); i++) {
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(file.exists());
		assertEquals(file.getPath(), last("DELETED").getStringExtra(P + "extra.TO_PATH"));
		assertFalse(cache.getItem(CLIP).isCached());
		// After a delete the entry stays in the map, back in the READY state.
		assertEquals(CacheItemState.READY, cache.getStatus(CLIP));
	}

	@Test
	public void aMissingFileIsAnError() throws Exception {
		String missing = StandIn.HOST + "/audio/missing.wav";
		command("DOWNLOAD", missing, null);
		// The host's 404 answer must appear in the error text.
		assertTrue(last("ERROR").getStringExtra(P + "extra.ERROR_MESSAGE").contains("404"));
		assertEquals(CacheItemState.ERROR, cache.getStatus(missing));
	}

	@Test
	public void cancelStopsADownloadInProgress() throws Exception {
		String stream = StandIn.HOST + "/stream";
		cache.download(stream, false, false);
		// Not waiting leaves the download running while the test goes on.
		runStartedServices(false);
		// Polls up to 100 times 50 ms, about 5 seconds, for the download to begin.
		for (int i = 0; i < 100 && cache.getStatus(stream) != CacheItemState.DOWNLOADING; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(CacheItemState.DOWNLOADING, cache.getStatus(stream));
		// A cancel for another address leaves the download running and reports nothing.
		app.startService(new Intent(P + "FileDownloader.action.CANCEL").setPackage(app.getPackageName()).putExtra(P + "extra.FROM_URI", CLIP));
		runStartedServices(false);
		cache.cancelDownload(stream);
		runStartedServices(false);
		// IntentService handles intents one at a time in order, so waiting for this empty intent
		// means the cancelled download's handling has returned.
		PlaylistManagerTest.send((IntentService) running.get(FileDownloader.class.getName()), new Intent());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(CacheItemState.CANCELLED, cache.getStatus(stream));
		assertFalse(new File(cache.getFilePath(stream)).exists());
		// Checks that the cancel for CLIP produced no ERROR broadcast.
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			assertFalse(sent.getAction().endsWith("ERROR") && CLIP.equals(sent.getStringExtra(P + "extra.FROM_URI")));
		}
	}
}
