package com.mivorio.dev245803.app282511;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles the saver's replies. Replies for any file other than savingFile are ignored.
 */
public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver {
    final AudioCacheService service;

    public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService service) {
        super();
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev245803.app282511.AudioCacheSaver.broadcast.SAVED".equals(action)) {
            String fileName = intent.getStringExtra("com.mivorio.dev245803.app282511.extra.FILENAME");
            if (fileName != null && fileName.equals(service.savingFile)) {
                service.broadcastSaved(fileName);
                service.saving = false;
                service.savingFile = "";
                // The pending load starts whether the save succeeded, so a switch requested
                // through requestLoad goes ahead once the save is over.
                if (service.pendingLoad != null && service.pendingLoad.length() > 0) {
                    service.startLoader(service.pendingLoad);
                    service.pendingLoad = "";
                }
            }
        } else if ("com.mivorio.dev245803.app282511.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
            String fileName = intent.getStringExtra("com.mivorio.dev245803.app282511.extra.FILENAME");
            if (fileName != null && fileName.equals(service.savingFile)) {
                service.broadcastCancelled(fileName);
                service.saving = false;
                service.savingFile = "";
                // Same hand-off as after SAVED: a cancelled save still releases the pending load.
                if (service.pendingLoad != null && service.pendingLoad.length() > 0) {
                    service.startLoader(service.pendingLoad);
                    service.pendingLoad = "";
                }
            }
        } else if ("com.mivorio.dev245803.app282511.AudioCacheSaver.broadcast.ERROR".equals(action)) {
            String fileName = intent.getStringExtra("com.mivorio.dev245803.app282511.extra.FILENAME");
            if (fileName != null && fileName.equals(service.savingFile)) {
                service.broadcastError();
                service.saving = false;
                service.savingFile = "";
                // A failed save also releases the pending load, so the cache file switch is not
                // blocked by the error.
                if (service.pendingLoad != null && service.pendingLoad.length() > 0) {
                    service.startLoader(service.pendingLoad);
                    service.pendingLoad = "";
                }
            }
        }
    }

}
