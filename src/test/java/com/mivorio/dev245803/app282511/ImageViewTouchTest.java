/*
 * Feeds synthetic touch events straight to ImageViewTouch's onTouchEvent and checks its scale and
 * image matrix. Each test lays out a 100 by 100 bitmap in a 200 by 200 view. Event times are
 * offsets from start, so the spacing within a gesture decides how the platform's gesture detectors
 * read it. settle() runs the main looper for a second so that animated zooms finish before
 * anything is checked.
 */
package com.mivorio.dev245803.app282511;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageViewTouchTest {
	/**
	 * Down time shared by every event of one test instance.
	 */
	private final long start = SystemClock.uptimeMillis();

	private ImageViewTouch laidOutView() {
		ImageViewTouch view = new ImageViewTouch(RuntimeEnvironment.getApplication(), null);
		view.setImageBitmap(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
		view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 200, 200);
		return view;
	}

	private void touch(ImageViewTouch view, long at, int action, float x, float y) {
		view.onTouchEvent(MotionEvent.obtain(start, start + at, action, x, y, 0));
	}

	private void pinch(ImageViewTouch view, long at, int action, float span) {
		MotionEvent.PointerProperties[] properties = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		properties[1].id = 1;
		MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		// Two pointers sit span apart horizontally around x 100, so the pinch's focus stays at the
		// view's centre.
		coords[0].x = 100 - span / 2;
		coords[1].x = 100 + span / 2;
		coords[0].y = coords[1].y = 100;
		coords[0].pressure = coords[1].pressure = 1;
		coords[0].size = coords[1].size = 1;
		// Builds an event with two pointers from these properties and coords; both precisions are
		// 1 and the remaining fields 0.
		view.onTouchEvent(MotionEvent.obtain(start, start + at, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	private static void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private void doubleTap(ImageViewTouch view, long at) {
		touch(view, at, MotionEvent.ACTION_DOWN, 100, 100);
		touch(view, at + 50, MotionEvent.ACTION_UP, 100, 100);
		// The second down comes 100 ms after the first up, so the detector reads the pair as a
		// double tap.
		touch(view, at + 150, MotionEvent.ACTION_DOWN, 100, 100);
		touch(view, at + 200, MotionEvent.ACTION_UP, 100, 100);
		settle();
	}

	@Test
	public void doubleTapStepsTheZoomUpThenBackToOne() {
		ImageViewTouch view = laidOutView();
		// Each double tap steps the scale from 1 to 2, then to 3, then back to 1; the taps are 1.5
		// s apart so each zoom settles first.
		doubleTap(view, 0);
		assertEquals(2.0f, view.getScale(), 0.01f);
		doubleTap(view, 1500);
		assertEquals(3.0f, view.getScale(), 0.01f);
		doubleTap(view, 3000);
		assertEquals(1.0f, view.getScale(), 0.01f);
	}

	@Test
	public void aPinchZoomsAndADragPansTheZoomedImage() {
		ImageViewTouch view = laidOutView();
		// Spans past the platform's minimum pinch span (27 mm).
		touch(view, 0, MotionEvent.ACTION_DOWN, -50, 100);
		// The index shift marks pointer 1 as the one going down, or up below.
		pinch(view, 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 300);
		pinch(view, 60, MotionEvent.ACTION_MOVE, 450);
		pinch(view, 110, MotionEvent.ACTION_MOVE, 600);
		pinch(view, 160, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 600);
		touch(view, 170, MotionEvent.ACTION_UP, -200, 100);
		settle();
		// The platform detector starts the pinch at the first move (300 to 450), then scales by 600 / 450.
		assertEquals(600f / 450f, view.getScale(), 0.01f);

		float[] before = new float[9];
		view.getImageMatrix().getValues(before);
		// The drag moves 20 px to the left in two 10 px steps and then rests, so the translation
		// should change by the drag distance alone.
		touch(view, 2000, MotionEvent.ACTION_DOWN, 100, 100);
		touch(view, 2100, MotionEvent.ACTION_MOVE, 90, 100);
		touch(view, 2200, MotionEvent.ACTION_MOVE, 80, 100);
		touch(view, 2900, MotionEvent.ACTION_UP, 80, 100);
		settle();
		float[] after = new float[9];
		view.getImageMatrix().getValues(after);
		// The image must have moved left with the finger by 20 px, within 1 px.
		assertEquals(before[Matrix.MTRANS_X] - 20, after[Matrix.MTRANS_X], 1f);
	}
}
