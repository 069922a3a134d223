package com.mivorio.dev245803.app282511;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Callbacks for binding the cache service.
 */
final class Radio38722CacheServiceConnection implements ServiceConnection {
    /**
     * Activity whose cache service fields this connection sets.
     */
    final Radio38722 radio;

    Radio38722CacheServiceConnection(Radio38722 parent) {
        super();
        this.radio = parent;
    }

    /**
     * Invoked on connection to service
     */
    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        ServiceBinder binder = (ServiceBinder) service;
        // Get reference to service so we can interact with it.
        this.radio.audioCacheService = (AudioCacheService) binder.getService();
        // cacheServiceBound is true while the cache service is connected and false after
        // disconnect.
        this.radio.cacheServiceBound = true;
        // The load goes through the field assigned above. The file name is fixed for this
        // activity.
        this.radio.audioCacheService.requestLoad("Radio38722_cache.dat");
    }

    /**
     * Called when the service disconnects
     */
    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // The bound flag drops and the activity lets go of the cache service.
        this.radio.cacheServiceBound = false;
        this.radio.audioCacheService = null;
    }
}
