/*
 * Exercises the background loaders and the ringtone service against a local HTTP host that
 * StandIn.start brings up once for the class. StatusLoadTask reads a station's status while a
 * listener is connected. TrackLoader reads tags that Robolectric's metadata shadow supplies, and
 * SetRingtoneService reports success or error by broadcast. Each loader runs with execute().get()
 * and then the main looper is idled, because the callback stores into a field only once the main
 * thread runs it.
 */
package com.mivorio.dev245803.app282511;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.os.Looper;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private ServerStatus status;
	private TrackInfo info;

	/**
	 * Runs once per class; StandIn.start swallows the BindException from a port that is already
	 * bound, so a host left running is reused.
	 */
	@BeforeClass
	public static void startHost() throws Exception {
		StandIn.start();
	}

	private ServerStatus loadStatus(String streamUrl) throws Exception {
		new StatusLoadTask(new StatusCallback() {
			public void onStatusLoaded(ServerStatus serverStatus) {
				status = serverStatus;
			}
		}).execute(streamUrl).get();
		shadowOf(Looper.getMainLooper()).idle();
		return status;
	}

	@Test
	public void theStationsStatusCountsAnOpenStream() throws Exception {
		// Reading one byte keeps a stream connection open while the status loads, so the host
		// counts exactly one current listener.
		InputStream listening = new URL(StandIn.HOST + "/stream").openStream();
		listening.read();
		ServerStatus online = loadStatus(StandIn.HOST + "/stream");
		listening.close();
		assertEquals(1, online.getStatus());
		assertEquals(1, online.getCurrentListeners());
		assertEquals(64, online.getBitrate());
		assertEquals("sample.wav", online.getSongTitle());
		// Nothing listens on port 1, so the load fails and the very same empty instance is
		// expected back.
		assertSame(ServerStatus.empty(), loadStatus("http://localhost:1/stream"));
	}

	@Test
	public void theTagsOfAFileAreRead() throws Exception {
		String path = new File("stubs/host/data/audio/sample.wav").getAbsolutePath();
		// The shadow answers these keys only for this exact path string, so the loader is handed
		// the same absolute path.
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Stand-in Artist");
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Stand-in Album");
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_YEAR, "2026");
		new TrackLoader(new TrackInfoCallback() {
			public void onTrackInfoLoaded(TrackInfo trackInfo) {
				info = trackInfo;
			}
		}).execute(path).get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Stand-in Artist", info.getArtist());
		assertEquals("Stand-in Album", info.getAlbum());
		assertEquals("2026", info.getYear());
	}

	private String ringtone(String uri) {
		Intent intent = new Intent(app, SetRingtoneService.class)
			.putExtra(SetRingtoneService.PREFIX + "AUDIO_ITEM", new AudioItem(uri, "Sample", "", DataSource.FILE))
			.putExtra(SetRingtoneService.PREFIX + "AUDIO_FOLDER", "Radio38721")
			.putExtra(SetRingtoneService.PREFIX + "RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
		// The service is built by Robolectric and onHandleIntent is called directly on the test
		// thread, so its result broadcast is already recorded when the call returns.
		SetRingtoneService service = Robolectric.buildService(SetRingtoneService.class, intent).create().get();
		service.onHandleIntent(intent);
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// Gives the latest broadcast's action with PREFIX stripped, for example RINGTONE_SET or
		// ERROR.
		return sent.get(sent.size() - 1).getAction().replace(SetRingtoneService.PREFIX, "");
	}

	@Test
	public void aFileBecomesTheRingtoneAndAMissingOneIsAnError() {
		assertEquals("RINGTONE_SET", ringtone(StandIn.HOST + "/audio/sample.wav"));
		assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
		// missing.wav does not exist in the data folder, so the host answers 404 and the service
		// is expected to broadcast ERROR.
		assertEquals("ERROR", ringtone(StandIn.HOST + "/audio/missing.wav"));
	}
}
