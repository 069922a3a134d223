/*
 * Checks how a three-track Playlist built by PlaylistBuilder moves between tracks. At the last
 * index, a sequential advance ends or wraps depending on the repeat mode and on whether the
 * advance was automatic or manual. Shuffle must never stay on the same track. The tests also
 * separate isCompatible from matches. Each test builds fresh playlists through threeTracks, so no
 * test shares playlist state with another.
 */
package com.mivorio.dev245803.app282511;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlaylistTest {
	/**
	 * Only the two modes vary between calls, so every playlist from here holds identical tracks;
	 * the matches check below relies on that.
	 */
	private static Playlist threeTracks(PlaylistMode mode, RepeatMode repeat) {
		return new PlaylistBuilder("Radio/test", "Radio").setPlaylistMode(mode).setRepeatMode(repeat)
			.addTracks(new String[] { "a", "b", "c" }, new String[] { "A", "B", "C" }, new String[] { "", "", "" }, new String[] { "live", "live", "asset" }).build();
	}

	@Test
	public void sequentialAdvanceEndsOrWrapsByRepeatMode() {
		Playlist off = threeTracks(PlaylistMode.SEQUENTIAL, RepeatMode.OFF);
		off.selectIndex(2);
		// With repeat off, an automatic advance past index 2 returns false and leaves no current
		// track (-1), while a manual advance from the same spot wraps to 0.
		assertFalse(off.advance(AdvanceMode.AUTOMATIC));
		assertEquals(-1, off.getCurrentIndex());
		off.selectIndex(2);
		assertTrue(off.advance(AdvanceMode.MANUAL));
		assertEquals(0, off.getCurrentIndex());

		Playlist all = threeTracks(PlaylistMode.SEQUENTIAL, RepeatMode.ALL_TRACKS);
		all.selectIndex(2);
		assertTrue(all.advance(AdvanceMode.AUTOMATIC));
		assertEquals(0, all.getCurrentIndex());

		Playlist one = threeTracks(PlaylistMode.SEQUENTIAL, RepeatMode.ONE_TRACK);
		one.selectIndex(1);
		// ONE_TRACK repeats index 1 on an automatic advance, but a manual advance still moves on
		// to 2. Calling previous from 0 wraps back to 2.
		assertTrue(one.advance(AdvanceMode.AUTOMATIC));
		assertEquals(1, one.getCurrentIndex());
		assertTrue(one.advance(AdvanceMode.MANUAL));
		assertEquals(2, one.getCurrentIndex());
		one.selectIndex(0);
		one.previous();
		assertEquals(2, one.getCurrentIndex());
	}

	@Test
	public void shuffleAlwaysMovesToAnotherTrack() {
		Playlist shuffle = threeTracks(PlaylistMode.SHUFFLE, RepeatMode.OFF);
		shuffle.selectIndex(1);
		// Each of fifty automatic steps must land on a different valid index, so with three tracks
		// shuffle must never repick the current one.
		for (int i = 0; i < 50; i++) {
			int before = shuffle.getCurrentIndex();
			assertTrue(shuffle.advance(AdvanceMode.AUTOMATIC));
			assertNotEquals(before, shuffle.getCurrentIndex());
			assertTrue(shuffle.isValidIndex(shuffle.getCurrentIndex()));
		}
	}

	@Test
	public void sameIdIsCompatibleButOnlySameTracksMatch() {
		Playlist a = threeTracks(PlaylistMode.SEQUENTIAL, RepeatMode.OFF);
		Playlist b = new PlaylistBuilder("Radio/test", "Radio").addTracks(new String[] { "a" }, new String[] { "A" }, new String[] { "" }, new String[] { "live" }).build();
		// The same id with one track against three is compatible but does not match, while a
		// different playlist mode still matches; null is not compatible.
		assertTrue(a.isCompatible(b));
		assertFalse(a.matches(b));
		assertTrue(a.matches(threeTracks(PlaylistMode.SHUFFLE, RepeatMode.OFF)));
		assertFalse(a.isCompatible(null));
	}
}
