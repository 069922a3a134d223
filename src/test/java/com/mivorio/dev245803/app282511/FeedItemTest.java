/*
 * Plain JUnit checks, without Robolectric, of FeedItem's date normalising, its value setting and
 * reset, and of BomAwareInputStream.
 */
package com.mivorio.dev245803.app282511;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.junit.Test;

public class FeedItemTest {
	@Test
	public void datesAreStoredSortablyAndUnreadableOnesKept() {
		// RFC 822 and ISO 8601 dates are both turned into UTC as yyyy-MM-dd HH:mm:ss: 11:00 at
		// +0100 and 12:00 at +02:00 both become 10:00.
		assertEquals("2026-12-15 10:00:00", FeedItem.normaliseDate("Tue, 15 Dec 2026 11:00:00 +0100"));
		assertEquals("2026-12-15 10:00:00", FeedItem.normaliseDate("2026-12-15T12:00:00+02:00"));
		// Text that no format can parse is returned unchanged.
		assertEquals("last Tuesday", FeedItem.normaliseDate("last Tuesday"));
	}

	@Test
	public void resetClearsTheItemButKeepsTheChannelsValues() {
		FeedItem item = new FeedItem(null, 1, true);
		// Channel-level values alone leave shouldSave false; setting an item field such as link
		// sets it.
		item.setValue("channel_image", "http://h/c.png");
		item.setValue("feed_xmlbase", "http://h/feed/");
		assertFalse(item.shouldSave);
		item.setValue("xmlbase", "entry/");
		item.setValue("link", "a.html");
		assertEquals("http://h/feed/entry/a.html", item.link);
		assertTrue(item.shouldSave);
		item.reset();
		assertEquals("", item.link);
		assertEquals(item.defaultDate, item.pubDate);
		item.setValue("link", "b.html");
		assertEquals("http://h/feed/b.html", item.link);
		assertEquals("http://h/c.png", item.channelImage);
	}

	@Test
	public void aByteOrderMarkIsDroppedAndNothingElse() throws Exception {
		// The three leading bytes are the UTF-8 byte order mark, so the first read returns the
		// character that follows them.
		InputStream withBom = new BomAwareInputStream(new ByteArrayInputStream(new byte[] { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF, '<', 'r' }));
		assertEquals('<', withBom.read());
		// A stream with no mark gives back every byte unchanged and then -1.
		InputStream without = new BomAwareInputStream(new ByteArrayInputStream(new byte[] { '<', 'r' }));
		assertEquals('<', without.read());
		assertEquals('r', without.read());
		assertEquals(-1, without.read());
	}
}
