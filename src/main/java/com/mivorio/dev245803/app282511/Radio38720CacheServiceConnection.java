/*
 * Binds the activity to the audio cache service. On connect it stores the service, sets the flag
 * and asks the service to load its saved cache data file; on disconnect it clears the reference
 * along with the flag.
 */
package com.mivorio.dev245803.app282511;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Tracks the cache service binding in cacheServiceBound.
 */
final class Radio38720CacheServiceConnection implements ServiceConnection {
    final Radio38720 radio;

    Radio38720CacheServiceConnection(Radio38720 parent) {
        radio = parent;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder)binder).getService();
        radio.cacheServiceBound = true;
        // The load request follows the assignment, so audioCacheService is already set when the
        // load starts.
        radio.audioCacheService.requestLoad("Radio38720_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        radio.cacheServiceBound = false;
        // With the reference nulled, the cache sync task returns FALSE without doing any work
        // until the service connects again.
        radio.audioCacheService = null;
    }
}
