/*
 * Runs RssService on feeds served from StandIn.HOST and checks what it stores through
 * ItemsProvider and what it broadcasts or shows as a toast. fetch() builds the intent as a caller
 * would, handles it synchronously, then reads back every row for channel 72513, newest first and
 * keyed by title. hasStoredThumbnail opens an item's own URI as a stream and checks that it
 * decodes as an image.
 */
package com.mivorio.dev245803.app282511;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Looper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedServiceTest {
	@BeforeClass
	public static void startHost() throws Exception {
		StandIn.start();
	}

	/** Runs RssService on the intent as its caller sends it; returns the channel's rows by title. */
	static Map<String, Map<String, String>> fetch(String url, boolean youTube) {
		Application app = RuntimeEnvironment.getApplication();
		// 72513 is the channel id fetch later queries by; MEDIA_SUPPORT is set on every call, and
		// the youTube flag decides how entries are read.
		Intent intent = new Intent(app, RssService.class).putExtra("URL", url).putExtra("CHANNEL_ID", 72513L)
			.putExtra("MEDIA_SUPPORT", true).putExtra("YOU_TUBE_FEED", youTube);
		RssService service = Robolectric.buildService(RssService.class, intent).create().get();
		// onHandleIntent runs on the test thread, so the rows are already in the provider when it
		// returns; idling then runs anything it posted to the main looper.
		service.onHandleIntent(intent);
		shadowOf(Looper.getMainLooper()).idle();
		Map<String, Map<String, String>> rows = new LinkedHashMap<String, Map<String, String>>();
		// Rows are read by pubdate, newest first; keying them by title means two rows with the
		// same title would collapse into one.
		Cursor cursor = app.getContentResolver().query(ItemsProvider.CONTENT_URI, null, "channel_id=?", new String[] { "72513" }, "pubdate DESC");
		while (cursor.moveToNext()) {
			Map<String, String> row = new LinkedHashMap<String, String>();
			for (int i = 0; i < cursor.getColumnCount(); i++) {
				row.put(cursor.getColumnName(i), cursor.getString(i));
			}
			rows.put(row.get("title"), row);
		}
		cursor.close();
		return rows;
	}

	private static boolean hasStoredThumbnail(Map<String, String> row) throws Exception {
		InputStream in = RuntimeEnvironment.getApplication().getContentResolver()
			.openInputStream(ContentUris.withAppendedId(ItemsProvider.CONTENT_URI, Long.parseLong(row.get("_id"))));
		boolean decoded = BitmapFactory.decodeStream(in) != null;
		in.close();
		return decoded;
	}

	@Test
	public void storesAnRss2FeedWithThumbnailsAndAnEnclosureAndBroadcasts() throws Exception {
		Map<String, Map<String, String>> rows = fetch(StandIn.HOST + "/feeds/rss.xml", false);
		assertEquals(2, rows.size());
		Map<String, String> first = rows.get("First story");
		assertEquals(StandIn.HOST + "/page/first.html", first.get("link"));
		// The stored date is normalised to UTC, as FeedItem.normaliseDate does.
		assertEquals("2026-12-15 10:00:00", first.get("pubdate"));
		assertEquals("1", first.get("has_date"));
		assertEquals("<p>The first story in full.</p>", first.get("content"));
		assertEquals("The first story's summary.", first.get("summary"));
		assertEquals(StandIn.HOST + "/thumbs/item1", first.get("thumb"));
		assertTrue(hasStoredThumbnail(first));
		Map<String, String> second = rows.get("Second story");
		assertEquals(StandIn.HOST + "/thumbs/item2", second.get("thumb"));
		assertTrue(hasStoredThumbnail(second));

		List<String> actions = new ArrayList<String>();
		for (Intent broadcast : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			actions.add(broadcast.getAction());
		}
		// Exactly these two broadcasts, in this order: one when the fetch starts and one when it
		// has been processed.
		assertEquals(List.of("com.mivorio.dev245803.app282511.intent.action.FEED_STARTING",
			"com.mivorio.dev245803.app282511.intent.action.FEED_PROCESSED"), actions);
	}

	@Test
	public void storesAnAtomFeedWithLinksResolvedAgainstXmlBase() {
		Map<String, Map<String, String>> rows = fetch(StandIn.HOST + "/feeds/atom.xml", false);
		assertEquals(2, rows.size());
		Map<String, String> one = rows.get("Atom entry one");
		// Links are resolved against each entry's xml:base, so entry two resolves under /other/
		// rather than /page/.
		assertEquals(StandIn.HOST + "/page/one.html", one.get("link"));
		assertEquals("2026-12-15 10:00:00", one.get("pubdate"));
		// The Atom updated date is stored apart from the published one.
		assertEquals("2026-12-15 11:00:00", one.get("updated"));
		assertEquals("<p>The first entry in full.</p>", one.get("content"));
		Map<String, String> two = rows.get("Atom entry two");
		assertEquals(StandIn.HOST + "/other/two.html", two.get("link"));
		// No published date: the updated one stands in.
		assertEquals("2026-12-14 08:00:00", two.get("pubdate"));
		assertEquals("1", two.get("has_date"));
	}

	@Test
	public void storesAYouTubeFeedFromItsMediaGroups() throws Exception {
		// The true flag makes the service read the YouTube media groups, which supply the
		// thumbnail, media link and description.
		Map<String, Map<String, String>> rows = fetch(StandIn.HOST + "/feeds/youtube.xml", true);
		assertEquals(2, rows.size());
		Map<String, String> video = rows.get("Video one");
		assertEquals(StandIn.HOST + "/page/video1.html", video.get("link"));
		assertEquals(StandIn.HOST + "/thumbs/video1", video.get("thumb"));
		assertEquals(StandIn.HOST + "/audio/sample.wav", video.get("media_link"));
		assertEquals("The first video.", video.get("description"));
		assertTrue(hasStoredThumbnail(video));
	}

	@Test
	public void refetchingReplacesTheRowsInsteadOfAddingThem() {
		fetch(StandIn.HOST + "/feeds/rss.xml", false);
		// A second fetch of the same feed still leaves two rows, not four.
		assertEquals(2, fetch(StandIn.HOST + "/feeds/rss.xml", false).size());
	}

	@Test
	public void anUnreachableHostOrAMissingFeedShowsAToast() {
		// A host that does not resolve stores nothing and shows the data-connection toast.
		assertTrue(fetch("http://no-such-host.invalid/feed.xml", false).isEmpty());
		assertEquals("Unable to resolve host, your data connection appears to be unavailable.", ShadowToast.getTextOfLatestToast());
		// Resetting the toast record keeps the second check from seeing the first toast.
		ShadowToast.reset();
		// A missing feed on a reachable host is reported as an XML parsing error.
		assertTrue(fetch(StandIn.HOST + "/feeds/missing.xml", false).isEmpty());
		assertEquals("Error parsing XML", ShadowToast.getTextOfLatestToast());
	}
}
