package com.mivorio.dev245803.app282511;

/*
* Cubic ease-out starting at 0: t is the elapsed time, c the total change
* and d the duration.
*/

public final class EaseOut {

	/**
	 * Returns 0 at t = 0 and c at t = d. At t = d/2 it gives c × (1 − 0.125) = 0.875c. d must be
	 * nonzero.
	 */
	public static float easeOut(float t, float c, float d) {
		return c * ((t = t / d - 1) * t * t + 1) + 0.0f;
	}

}
