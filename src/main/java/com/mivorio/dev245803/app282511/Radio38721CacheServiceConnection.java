package com.mivorio.dev245803.app282511;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Callbacks for binding the cache service.
 */
final class Radio38721CacheServiceConnection implements ServiceConnection {
    /**
     * Activity whose cache service fields this connection sets.
     */
    final Radio38721 radio;

    Radio38721CacheServiceConnection(Radio38721 parent) {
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
        this.radio.cacheBound = true;
        // The load goes through the field assigned above, so it must follow that assignment. The
        // file name is fixed for this activity.
        this.radio.audioCacheService.requestLoad("Radio38721_cache.dat");
    }

    /**
     * Called when the service disconnects
     */
    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // The bound flag drops and the activity lets go of the cache service.
        this.radio.cacheBound = false;
        this.radio.audioCacheService = null;
    }
}
