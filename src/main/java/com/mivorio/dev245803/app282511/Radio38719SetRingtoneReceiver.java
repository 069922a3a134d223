/*
 * Receives the ringtone service's set and error broadcasts but does nothing for either, nor for
 * any other action. The receiver only holds the Radio38719 reference.
 */
package com.mivorio.dev245803.app282511;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio38719SetRingtoneReceiver extends BroadcastReceiver {
	
	final Radio38719 radio;
	
	public Radio38719SetRingtoneReceiver(Radio38719 radio) {
		this.radio = radio;
    }

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev245803.app282511.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.mivorio.dev245803.app282511.SetRingtoneService.ERROR".equals(action)) {					
		}				
	}
    
}
