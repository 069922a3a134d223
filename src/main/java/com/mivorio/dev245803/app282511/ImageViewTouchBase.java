/*
 * Shows a drawable through a matrix built from two parts: baseMatrix, which onLayout sets to fit
 * and centre the image, and suppMatrix, which the zoom and scroll methods change. After each
 * change the view gets getImageViewMatrix, and center shifts suppMatrix so the image stays on the
 * view. The timed zoomTo and scrollBy post a Runnable on handler that reposts itself each frame
 * until the duration passes, calling the immediate forms with eased values. onZoom is an empty
 * hook that subclasses can override to learn each new scale.
 */
package com.mivorio.dev245803.app282511;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that zooms and pans its image with a matrix: the base matrix fits the image to the
 * view, the zoom matrix scales and moves it on top, and zooms and scrolls are animated with
 * EaseOut.
 */
public abstract class ImageViewTouchBase extends ImageView {
	protected final Matrix baseMatrix = new Matrix();
	protected final Matrix suppMatrix = new Matrix();
	private final Matrix displayMatrix = new Matrix();
	private final float[] matrixValues = new float[9];
	protected final Handler handler = new Handler();
	/**
	 * Upper bound on suppMatrix's scale, applied on top of the fit; zoomTo caps every request at
	 * it.
	 */
	protected float maxZoom = 3.0f;
	private static final long FRAME_MILLIS = 16;

	public ImageViewTouchBase(Context context) {
		super(context);
		init();
	}

	public ImageViewTouchBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * The MATRIX scale type makes setImageMatrix take effect; other scale types ignore the image
	 * matrix.
	 */
	protected void init() {
		setScaleType(ScaleType.MATRIX);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		Drawable drawable = getDrawable();
		if (changed && drawable != null) {
			// The smaller ratio fits the whole image. E.g. a 400x200 image in a 200x300 view:
			// min(0.5, 1.5) = 0.5 gives 200x100, and the offset (0, 100) centres it vertically.
			float fit = Math.min((float) getWidth() / drawable.getIntrinsicWidth(), (float) getHeight() / drawable.getIntrinsicHeight());
			baseMatrix.setScale(fit, fit);
			baseMatrix.postTranslate((getWidth() - drawable.getIntrinsicWidth() * fit) / 2, (getHeight() - drawable.getIntrinsicHeight() * fit) / 2);
			setImageMatrix(getImageViewMatrix());
		}
	}

	protected Matrix getImageViewMatrix() {
		displayMatrix.set(baseMatrix);
		displayMatrix.postConcat(suppMatrix);
		return displayMatrix;
	}

	public float getScale() {
		suppMatrix.getValues(matrixValues);
		// Reads only suppMatrix's x scale, so 1 means the fitted size with no extra zoom.
		return matrixValues[Matrix.MSCALE_X];
	}

	public float getMaxZoom() {
		return maxZoom;
	}

	protected void onZoom(float scale) {
	}

	/** Zooms about the view's centre over durationMs. */
	protected void zoomTo(float scale, float durationMs) {
		zoomTo(scale, getWidth() / 2f, getHeight() / 2f, durationMs);
	}

	protected void zoomTo(float scale, float centerX, float centerY) {
		// The ratio turns the absolute target into a relative postScale: current scale 2 and
		// target 3 give 1.5. Targets above maxZoom are capped.
		float delta = Math.min(scale, maxZoom) / getScale();
		suppMatrix.postScale(delta, delta, centerX, centerY);
		setImageMatrix(getImageViewMatrix());
		center(true, true);
		onZoom(getScale());
	}

	protected void zoomTo(final float scale, final float centerX, final float centerY, final float durationMs) {
		final float startScale = getScale();
		final float change = scale - startScale;
		final long start = SystemClock.uptimeMillis();
		handler.post(new Runnable() {
			public void run() {
				// Elapsed is clamped, so the last frame is computed with elapsed equal to
				// durationMs and the loop stops posting.
				float elapsed = Math.min(durationMs, SystemClock.uptimeMillis() - start);
				// Each frame sets an absolute scale measured from startScale instead of adding
				// steps, so a late frame skips ahead instead of falling behind.
				zoomTo(startScale + EaseOut.easeOut(elapsed, change, durationMs), centerX, centerY);
				if (elapsed < durationMs) {
					handler.postDelayed(this, FRAME_MILLIS);
				}
			}
		});
	}

	protected void scrollBy(float dx, float dy) {
		suppMatrix.postTranslate(dx, dy);
		setImageMatrix(getImageViewMatrix());
		center(true, true);
	}

	protected void scrollBy(final float dx, final float dy, final float durationMs) {
		final long start = SystemClock.uptimeMillis();
		handler.post(new Runnable() {
			// Distance already applied; each frame moves only the difference, because the
			// immediate scrollBy adds to suppMatrix.
			float doneX, doneY;

			public void run() {
				float elapsed = Math.min(durationMs, SystemClock.uptimeMillis() - start);
				float x = EaseOut.easeOut(elapsed, dx, durationMs);
				float y = EaseOut.easeOut(elapsed, dy, durationMs);
				scrollBy(x - doneX, y - doneY);
				doneX = x;
				doneY = y;
				if (elapsed < durationMs) {
					handler.postDelayed(this, FRAME_MILLIS);
				}
			}
		});
	}

	/** Keeps the image on the view: centred where it is smaller, edge to edge where it is larger. */
	protected void center(boolean horizontal, boolean vertical) {
		Drawable drawable = getDrawable();
		if (drawable == null) {
			return;
		}
		// The drawable's bounds mapped through the full matrix give its rectangle on the view.
		RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		getImageViewMatrix().mapRect(rect);
		float dx = 0, dy = 0;
		if (horizontal) {
			// Narrower than the view: centre it. Wider: close any gap at the left or right edge.
			// E.g. view width 300, image spanning 50..450: left > 0, so dx = -50 moves it to
			// 0..400.
			dx = rect.width() < getWidth() ? (getWidth() - rect.width()) / 2 - rect.left
				: rect.left > 0 ? -rect.left : rect.right < getWidth() ? getWidth() - rect.right : 0;
		}
		if (vertical) {
			dy = rect.height() < getHeight() ? (getHeight() - rect.height()) / 2 - rect.top
				: rect.top > 0 ? -rect.top : rect.bottom < getHeight() ? getHeight() - rect.bottom : 0;
		}
		suppMatrix.postTranslate(dx, dy);
		setImageMatrix(getImageViewMatrix());
	}
}
