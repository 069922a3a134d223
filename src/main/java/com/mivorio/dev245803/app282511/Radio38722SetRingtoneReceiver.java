package com.mivorio.dev245803.app282511;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The broadcast receiver for messages from the ringtone service.
 */
public class Radio38722SetRingtoneReceiver extends BroadcastReceiver {
    
    final Radio38722 radio;
    
    public Radio38722SetRingtoneReceiver(final Radio38722 activity) {
        super();
        radio = activity;
    }
    
    /** {@inheritDoc} */
    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if (!"com.mivorio.dev245803.app282511.SetRingtoneService.RINGTONE_SET".equals(action)) {
            // Ringtone results need no further handling here
            "com.mivorio.dev245803.app282511.SetRingtoneService.ERROR".equals(action);
        }
    }
}
