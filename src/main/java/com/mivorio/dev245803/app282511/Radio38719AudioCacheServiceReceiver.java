/*
 * A broadcast receiver whose onReceive does nothing with the intent; it holds a Radio38719
 * reference that is not read here.
 */
package com.mivorio.dev245803.app282511;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio38719AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio38719 radio;

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
