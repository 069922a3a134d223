/*
 * Tracks the audio cache service. Connecting stores it, sets mediaSupported and asks it to load
 * Radio38719_cache.dat; disconnecting clears both.
 */
package com.mivorio.dev245803.app282511;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio38719CacheServiceConnection
    implements ServiceConnection
{

    Radio38719CacheServiceConnection(Radio38719 parent)
    {
        super();
        radio = parent;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        radio.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        radio.mediaSupported = true;
        // The load is requested right after binding, so the cache file is asked for each time the
        // service connects.
        radio.audioCacheService.requestLoad("Radio38719_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        radio.mediaSupported = false;
        radio.audioCacheService = null;
    }

    final Radio38719 radio;
}
