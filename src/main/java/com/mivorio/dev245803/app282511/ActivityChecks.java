/*
 * An activity can display content only until it starts finishing.
 */
package com.mivorio.dev245803.app282511;

import android.app.Activity;

final class ActivityChecks {
	static boolean canDisplay(Activity activity) {
		return !activity.isFinishing();
	}
}
