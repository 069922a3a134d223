package com.mivorio.dev245803.app282511;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Turns downloader broadcasts into cache status changes and AudioCache broadcasts. Replies with an
 * empty URI, or one for which cache.hasItemFile is false, are ignored.
 */
public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver {
    final AudioCacheService service;

    public AudioCacheService$FileDownloaderReceiver(AudioCacheService service) {
        super();
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev245803.app282511.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
            String uri = intent.getStringExtra("com.mivorio.dev245803.app282511.extra.FROM_URI");
            if (uri != null && uri.length() > 0 && this.service.cache.hasItemFile(uri)) {
                String path = intent.getStringExtra("com.mivorio.dev245803.app282511.extra.TO_PATH");
                // The status moves from QUEUED to DOWNLOADING, and listeners get the path being
                // written.
                this.service.cache.setStatus(uri, CacheItemState.DOWNLOADING);
                service.broadcastDownloading(uri, path);
            }
        }
        if ("com.mivorio.dev245803.app282511.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
            String uri = intent.getStringExtra("com.mivorio.dev245803.app282511.extra.FROM_URI");
            if (uri != null && uri.length() > 0 && this.service.cache.hasItemFile(uri)) {
                String path = intent.getStringExtra("com.mivorio.dev245803.app282511.extra.TO_PATH");
                // The download flag is set together with the DOWNLOADED status. AUTOPLAY is passed
                // through from the original download request, defaulting to false.
                this.service.cache.setDownloadFlag(uri, true);
                this.service.cache.setStatus(uri, CacheItemState.DOWNLOADED);
                boolean autoplay = intent.getBooleanExtra("com.mivorio.dev245803.app282511.extra.AUTOPLAY", false);
                service.broadcastDownloaded(uri, path, autoplay);
            }
        } else if ("com.mivorio.dev245803.app282511.FileDownloader.broadcast.CANCELLED".equals(action)) {
            String uri = intent.getStringExtra("com.mivorio.dev245803.app282511.extra.FROM_URI");
            if (uri != null && uri.length() > 0 && this.service.cache.hasItemFile(uri)) {
                // A cancelled download only updates the status. No AudioCache broadcast is sent.
                this.service.cache.setStatus(uri, CacheItemState.CANCELLED);
            }
        } else if ("com.mivorio.dev245803.app282511.FileDownloader.broadcast.ERROR".equals(action)) {
            String uri = intent.getStringExtra("com.mivorio.dev245803.app282511.extra.FROM_URI");
            if (uri != null && uri.length() > 0 && this.service.cache.hasItemFile(uri)) {
                this.service.cache.setStatus(uri, CacheItemState.ERROR);
                String errorMessage = intent.getStringExtra("com.mivorio.dev245803.app282511.extra.ERROR_MESSAGE");
                // A non-empty message goes out with the item's uri. Otherwise broadcastError sends
                // a generic error with an empty FILE.
                if (errorMessage != null && errorMessage.length() > 0) {
                    service.broadcastErrorMessage(uri, errorMessage);
                } else {
                    service.broadcastError();
                }
            }
        }
    }

}
