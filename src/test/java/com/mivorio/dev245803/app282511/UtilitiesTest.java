/*
 * Checks small helpers one at a time on the Robolectric application context: the panel's animation
 * listener, the marquee title keeping focus, CharRingBuffer's wrap and overwrite, XmlUtils over a
 * pull parser, cached UTC DateFormats, the EaseOut curve and ExtendedWebView's scroll-edge test.
 * No test shares state with another.
 */
package com.mivorio.dev245803.app282511;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import java.io.StringReader;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/** The package's views and utilities that no screen uses yet. */
@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void theSlidingPanelShowsAsItsFadeBegins() {
		// The panel starts GONE. The first getTransformation call starts the animation and fires
		// the listener, and the panel must be VISIBLE straight after it.
		SlidingPanel panel = new SlidingPanel(app, Robolectric.buildAttributeSet().addAttribute(R.attr.animationDuration, "500").build());
		panel.setVisibility(View.GONE);
		Animation fade = AnimationUtils.loadAnimation(app, R.anim.fade);
		fade.setAnimationListener(panel.animationListener);
		fade.start();
		fade.getTransformation(AnimationUtils.currentAnimationTimeMillis(), new android.view.animation.Transformation());
		assertEquals(View.VISIBLE, panel.getVisibility());
	}

	@Test
	public void theScrollingTitleStaysFocusedSoItsMarqueeRuns() {
		ScrollingTextView title = new ScrollingTextView(app);
		title.clearFocus();
		// Even after clearFocus and losing window focus, the view is expected to report itself
		// focused.
		title.onWindowFocusChanged(false);
		assertTrue(title.isFocused());
	}

	@Test
	public void theRingBufferWrapsAndOverwritesWhenFull() {
		// With capacity 3, five chars leave bcde: four chars are held and the oldest, a, is
		// dropped. addFirst on the full buffer still leaves four, so removing z and b leaves two.
		CharRingBuffer buffer = new CharRingBuffer(3);
		for (char c : "abcde".toCharArray()) {
			buffer.addLast(c);
		}
		assertEquals("bcde", buffer.toString());
		assertTrue(buffer.endsWith("de"));
		assertFalse(buffer.endsWith("cd"));
		buffer.addFirst('z');
		assertEquals('z', buffer.removeFirst());
		assertEquals('b', buffer.removeFirst());
		assertEquals(2, buffer.length());
	}

	@Test
	public void xmlAttributesAreFoundInAnyCaseAndTextIsRead() throws Exception {
		XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
		// The attribute is written Href, so the lowercase lookup shows that case is ignored; a
		// missing attribute gives an empty string.
		parser.setInput(new StringReader("<a Href=\"x.html\"><b>text</b><c/></a>"));
		parser.next();
		assertEquals("x.html", XmlUtils.findAttribute(parser, "href"));
		assertEquals("", XmlUtils.findAttribute(parser, "src"));
		parser.next();
		// readText, called on b's start tag, returns b's text and leaves the parser on b's end
		// tag.
		assertEquals("text", XmlUtils.readText(parser));
		assertEquals(XmlPullParser.END_TAG, parser.getEventType());
		assertEquals("b", parser.getName());
	}

	@Test
	public void dateFormatsAreUtcAndCachedPerPattern() {
		// The same pattern yields the same instance whatever the boolean, and the format is in
		// UTC, so epoch 0 prints as midnight on 1970-01-01.
		assertSame(DateFormats.getFormat("yyyy-MM-dd", false), DateFormats.getFormat("yyyy-MM-dd", true));
		assertEquals(TimeZone.getTimeZone("UTC"), DateFormats.getFormat("HH:mm", false).getTimeZone());
		assertEquals("1970-01-01 00:00", DateFormats.getFormat("yyyy-MM-dd HH:mm", false).format(new java.util.Date(0)));
	}

	@Test
	public void easeOutStartsFastAndEndsAtTheChange() {
		// With a change of 8 over 100, the value is 0 at the start, already 7 at the midpoint and
		// 8 at the end, so most of the change comes early.
		assertEquals(0f, EaseOut.easeOut(0, 8, 100), 0.001f);
		assertEquals(7f, EaseOut.easeOut(50, 8, 100), 0.001f);
		assertEquals(8f, EaseOut.easeOut(100, 8, 100), 0.001f);
	}

	/** A page 1000 px wide in a 400 px view, scrolled to offset. */
	private ExtendedWebView pageAt(final int offset) {
		return new ExtendedWebView(app) {
			@Override
			protected int computeHorizontalScrollOffset() {
				return offset;
			}

			@Override
			protected int computeHorizontalScrollRange() {
				return 1000;
			}

			@Override
			protected int computeHorizontalScrollExtent() {
				return 400;
			}
		};
	}

	@Test
	public void theWebPageTellsThePagerWhetherItCanStillScroll() {
		// The furthest offset is range minus extent, 1000 - 400 = 600. Offset 0 cannot go left,
		// 300 can go both ways, and 599 is expected to count as the right edge.
		assertFalse(pageAt(0).canScrollInDirection(-1));
		assertTrue(pageAt(0).canScrollInDirection(1));
		assertTrue(pageAt(300).canScrollInDirection(-1));
		assertFalse(pageAt(599).canScrollInDirection(1));
	}
}
