package com.mivorio.dev245803.app282511;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles the loader's replies. Any reply whose file does not match loadingFile is stale and
 * ignored.
 */
public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver {
    final AudioCacheService service;

    public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService service) {
        super();
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev245803.app282511.AudioCacheLoader.broadcast.LOADED".equals(action)) {
            String fileName = intent.getStringExtra("com.mivorio.dev245803.app282511.extra.FILENAME");
            if (fileName != null && fileName.equals(service.loadingFile)) {
                service.loadedFile = fileName;
                // On LOADED, the received map replaces the service's cache and gets a new
                // listener. loadedFile records which file later saves write to.
                service.cache = (AudioCacheMap) intent.getParcelableExtra("com.mivorio.dev245803.app282511.extra.AUDIO_CACHE");
                if (fileName.equals(service.pendingLoad)) {
                    service.pendingLoad = "";
                }
                this.service.cache.setListener(new LoadedCacheListener(this));
                service.broadcastLoaded(fileName);
                service.loading = false;
                service.loadingFile = "";
            }
        } else if ("com.mivorio.dev245803.app282511.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
            String fileName = intent.getStringExtra("com.mivorio.dev245803.app282511.extra.FILENAME");
            if (fileName != null && fileName.equals(service.loadingFile)) {
                // On cancel or error, the previous cache and loadedFile stay as they were, and
                // only the loading state is cleared.
                service.broadcastCancelled(fileName);
                service.loading = false;
                service.loadingFile = "";
            }
        } else if ("com.mivorio.dev245803.app282511.AudioCacheLoader.broadcast.ERROR".equals(action)) {
            String fileName = intent.getStringExtra("com.mivorio.dev245803.app282511.extra.FILENAME");
            if (fileName != null && fileName.equals(service.loadingFile)) {
                service.broadcastError();
                service.loading = false;
                service.loadingFile = "";
            }
        }
    }


}
