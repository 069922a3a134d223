/*
 * Runs the audio cache as an Android service: one cache object holds the per-uri items, and
 * separate downloader, loader and saver services do the file work. Work starts from onStartCommand
 * intents or direct calls. It moves out to the worker services as explicit intents, and their
 * broadcast replies come back through three receivers that update the cache and re-broadcast
 * AudioCache events. The String and boolean fields record which cache file is loaded, being
 * loaded, being saved or waiting to load, so that replies can be matched to requests. A load of a
 * different file is chained behind a save of the current one through pendingLoad.
 */
package com.mivorio.dev245803.app282511;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

/**
 * Service that owns the audio cache map, starts the downloader, loader and saver services, and
 * turns their replies into AudioCache broadcasts. Every AudioCache method forwards to the current
 * cache and returns an empty value (empty string, false, NONE or an empty item) while cache is
 * null, as it is after onDestroy.
 */
public class AudioCacheService extends Service implements AudioCache {
    /**
     * loadedFile is the file whose contents are in cache. pendingLoad waits for the running save
     * to end. loadingFile and savingFile name the in-flight loader and saver jobs, or hold "" when
     * there is none, and the receivers use them to ignore replies for other files.
     */
    String loadedFile, pendingLoad, loadingFile, savingFile;
    /**
     * Only stored here. It is not handed to the cache, which gets its own listener in onCreate and
     * after each load.
     */
    CacheListener listener;
    /**
     * Set when a loader or saver job is started, and cleared when a matching reply arrives or the
     * receivers are torn down.
     */
    boolean loading, saving;
    private FileDownloaderReceiver downloaderReceiver;
    private AudioCacheSaverReceiver saverReceiver;
    private AudioCacheLoaderReceiver loaderReceiver;
    /**
     * Replaced as a whole when a load finishes, and set to null in onDestroy, which is why every
     * forwarding method checks it for null.
     */
    AudioCache cache;
    private final Handler handler = new Handler();

    /**
     * Empty strings rather than null let the equals checks in requestLoad and the receivers run
     * without null guards on these fields.
     */
    public AudioCacheService() {
        loadedFile = "";
        pendingLoad = "";
        cache = new AudioCacheMap();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder(this);
    }

    @Override
    public void onCreate() {
        // The cache is nulled by onDestroy, so a later onCreate on the same object builds a fresh
        // map. A map equal to AudioCacheMap.EMPTY is also replaced.
        if ((cache == null) || (cache == AudioCacheMap.EMPTY)) {
            cache = new AudioCacheMap();
        }
        // Must happen before any item changes, so that status updates on the new map reach
        // ServiceCacheListener.
        cache.setListener(new ServiceCacheListener(this));
        if (downloaderReceiver == null) {
            // Registration happens once per receiver lifetime. The null checks keep a second
            // onCreate from registering a duplicate, which would handle every reply twice.
            IntentFilter filter = new IntentFilter("com.mivorio.dev245803.app282511.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev245803.app282511.FileDownloader.broadcast.DOWNLOADING");
            filter.addAction("com.mivorio.dev245803.app282511.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev245803.app282511.FileDownloader.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            downloaderReceiver = new FileDownloaderReceiver(this);
            if (downloaderReceiver != null) {
                registerAppReceiver(downloaderReceiver, filter);
            }
        }
        if (saverReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev245803.app282511.AudioCacheSaver.broadcast.SAVED");
            filter.addAction("com.mivorio.dev245803.app282511.AudioCacheSaver.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev245803.app282511.AudioCacheSaver.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            saverReceiver = new AudioCacheSaverReceiver(this);
            if (saverReceiver != null) {
                registerAppReceiver(saverReceiver, filter);
                // A fresh saver receiver can't match any earlier job, so the saving state is reset
                // along with it.
                saving = false;
                savingFile = "";
            }
        }
        if (loaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev245803.app282511.AudioCacheLoader.broadcast.LOADED");
            filter.addAction("com.mivorio.dev245803.app282511.AudioCacheLoader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev245803.app282511.AudioCacheLoader.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            loaderReceiver = new AudioCacheLoaderReceiver(this);
            if (loaderReceiver != null) {
                registerAppReceiver(loaderReceiver, filter);
                loading = false;
                loadingFile = "";
            }
        }
    }

    /**
     * From API 33 (TIRAMISU) a flag must be given. RECEIVER_NOT_EXPORTED limits delivery to
     * broadcasts from this app. Older versions use the two-argument form, which has no such flag.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    public void onDestroy() {
        // Each receiver is unregistered only if it was registered, since unregisterReceiver throws
        // for an unknown receiver.
        if (downloaderReceiver != null) {
            unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if (saverReceiver != null) {
            unregisterReceiver(saverReceiver);
            saverReceiver = null;
            saving = false;
            savingFile = "";
        }
        if (loaderReceiver != null) {
            unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loading = false;
            loadingFile = "";
        }
        // By now savingFile has been reset to "", so this final save is always started when a file
        // is loaded and cache is still set, even if a save of the same file was in flight. Its
        // reply finds no saver receiver. This must run before cache is nulled, because startSaver
        // skips a null cache.
        startSaver(loadedFile);
        if (cache != null) {
            cache.setListener((CacheListener) null);
        }
        // After this, the AudioCache getters return empty values and the setters do nothing.
        cache = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Dispatch order: SAVE_CACHE, then LOAD_CACHE, then SET_ITEM (ignored), then DOWNLOAD,
        // then DELETE. Any other action, including START, falls through with no work.
        String action = intent.getAction();
        // START and SET_ITEM need no work here
        if (!action.equals("com.mivorio.dev245803.app282511.AudioCache.action.SAVE_CACHE")) {
            if (action.equals("com.mivorio.dev245803.app282511.AudioCache.action.LOAD_CACHE")) {
                String fileName = intent.getStringExtra("com.mivorio.dev245803.app282511.extra.FILENAME");
                if (fileName == null || fileName.length() == 0) {
                    // A missing or empty FILENAME extra selects the default cache file. SAVE_CACHE
                    // below uses the same default, so a load and a save without a name refer to
                    // the same file.
                    fileName = "com.mivorio.dev245803.app282511_cache.dat";
                }
                startLoader(fileName);
            } else if (!action.equals("com.mivorio.dev245803.app282511.AudioCache.action.SET_ITEM")) {
                if (action.equals("com.mivorio.dev245803.app282511.AudioCache.action.DOWNLOAD")) {
                    String uri = intent.getStringExtra("com.mivorio.dev245803.app282511.extra.FROM_URI");
                    // Both flags default to false, so a DOWNLOAD intent with only FROM_URI reuses
                    // an existing cached file and does not autoplay.
                    boolean overwrite = intent.getBooleanExtra("com.mivorio.dev245803.app282511.extra.OVERWRITE", false);
                    boolean autoplay = intent.getBooleanExtra("com.mivorio.dev245803.app282511.extra.AUTOPLAY", false);
                    download(uri, overwrite, autoplay);
                } else if (action.equals("com.mivorio.dev245803.app282511.AudioCache.action.DELETE")) {
                    String uri = intent.getStringExtra("com.mivorio.dev245803.app282511.extra.FROM_URI");
                    deleteItem(uri);
                }
            }
        } else {
            String fileName = intent.getStringExtra("com.mivorio.dev245803.app282511.extra.FILENAME");
            if (fileName == null || fileName.length() == 0) {
                fileName = "com.mivorio.dev245803.app282511_cache.dat";
            }
            startSaver(fileName);
        }
        // 2 is Service.START_NOT_STICKY: if the process is killed, the system does not restart the
        // service just to redeliver this intent.
        return 2;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true asks the system to call onRebind, rather than onBind, when clients bind
        // again after all have unbound.
        return true;
    }

    @Override
    public final String getCachePath() {
        if (cache != null) {
            return cache.getCachePath();
        }
        return "";
    }

    @Override
    public final CacheItem getItem(String uri) {
        if (cache != null) {
            return cache.getItem(uri);
        }
        return CacheItem.empty();
    }

    @Override
    public final boolean hasItem(String uri) {
        if (cache != null) {
            return cache.hasItem(uri);
        }
        return false;
    }

    @Override
    public final String getFilePath(String uri) {
        if (cache != null) {
            return cache.getFilePath(uri);
        }
        return "";
    }

    @Override
    public final String getFileTitle(String uri) {
        if (cache != null) {
            return cache.getFileTitle(uri);
        }
        return "";
    }

    @Override
    public final boolean hasItemFile(String uri) {
        if (cache != null) {
            return cache.hasItemFile(uri);
        }
        return false;
    }

    @Override
    public final CacheItemState getStatus(String uri) {
        if (cache != null) {
            return cache.getStatus(uri);
        }
        return CacheItemState.NONE;
    }

    @Override
    public final void setProgress(String uri, int progress) {
        if (cache != null) {
            cache.setProgress(uri, progress);
        }
    }

    @Override
    public final void setProgressStatus(String uri, int progress, CacheItemState status) {
        if (cache != null) {
            cache.setProgressStatus(uri, progress, status);
        }
    }

    @Override
    public final void setStatus(String uri, CacheItemState status) {
        if (cache != null) {
            cache.setStatus(uri, status);
        }
    }

    @Override
    public final void setFilePath(String uri, String path) {
        if (cache != null) {
            cache.setFilePath(uri, path);
        }
    }

    @Override
    public final void setDownloadFlag(String uri, boolean downloaded) {
        if (cache != null) {
            cache.setDownloadFlag(uri, downloaded);
        }
    }

    @Override
    public final String createFilePath(String uri) {
        if (cache != null) {
            return cache.createFilePath(uri);
        }
        return "";
    }

    @Override
    public final void setListener(CacheListener cacheListener) {
        // Only the field is replaced. The cache keeps the listener set in onCreate or after a
        // load.
        listener = cacheListener;
    }

    // A different cache file is loaded only after the current one has been saved.
    public final void requestLoad(String fileName) {
        // Example: with loadedFile "a.dat", requestLoad("b.dat") stores "b.dat" in pendingLoad and
        // saves "a.dat". The saver receiver then starts the load of "b.dat". requestLoad("a.dat")
        // only clears pendingLoad, and a null or empty name does nothing.
        if (fileName != null && fileName.length() > 0) {
            if (loadedFile == null || loadedFile.length() == 0) {
                startLoader(fileName);
            } else if (!fileName.equals(loadedFile)) {
                pendingLoad = fileName;
                startSaver(loadedFile);
            } else {
                pendingLoad = "";
            }
        }
    }

    /**
     * Returns true when the request was handled, either as an ALREADY_IN_CACHE broadcast or as a
     * started download, not when the file has arrived. It returns false for a null cache, an empty
     * uri or unavailable storage.
     */
    public final boolean download(String uri, boolean overwrite, boolean autoplay) {
        if (cache == null || uri == null || uri.length() <= 0) {
            return false;
        }
        // A cached item only counts if its file still exists on disk. An item whose file is gone
        // falls through and is downloaded again under a newly created path.
        if (!overwrite && cache.hasItem(uri)) {
            String path = cache.getFilePath(uri);
            if (new File(path).exists()) {
                cache.setStatus(uri, CacheItemState.READY);
                Intent intent = new Intent();
                intent.setAction("com.mivorio.dev245803.app282511.AudioCache.broadcast.ALREADY_IN_CACHE");
                intent.addCategory("android.intent.category.DEFAULT");
                intent.putExtra("com.mivorio.dev245803.app282511.extra.FROM_URI", uri);
                intent.putExtra("com.mivorio.dev245803.app282511.extra.TO_PATH", path);
                intent.putExtra("com.mivorio.dev245803.app282511.extra.AUTOPLAY", autoplay);
                sendBroadcast(intent);
                return true;
            }
        }
        // Checked after the already-cached branch, so a file that is already present is reported
        // even when storage is flagged unavailable.
        if (!SettingsFlags.isStorageAvailable()) {
            return false;
        }
        // The item is QUEUED now. The downloader's DOWNLOADING reply moves it on through
        // FileDownloaderReceiver.
        cache.setStatus(uri, CacheItemState.QUEUED);
        File file = new File(cache.getCachePath());
        // The cache directory may not exist yet. The downloader writes into it at the path created
        // next.
        file.mkdirs();
        String filePath = cache.createFilePath(uri);
        cache.setFilePath(uri, filePath);
        Intent intent = new Intent(this, FileDownloader.class);
        intent.putExtra("com.mivorio.dev245803.app282511.extra.FROM_URI", uri);
        intent.putExtra("com.mivorio.dev245803.app282511.extra.TO_PATH", cache.getFilePath(uri));
        intent.putExtra("com.mivorio.dev245803.app282511.extra.ACCEPT_HEADER", "audio/*");
        intent.putExtra("com.mivorio.dev245803.app282511.extra.AUTOPLAY", autoplay);
        // Passed as false even when the caller asked to overwrite. Here the caller's overwrite
        // flag only decides whether the cached-file check above is skipped.
        intent.putExtra("com.mivorio.dev245803.app282511.extra.OVERWRITE", false);
        ArrayList<String> mimeTypes = new ArrayList<>();
        mimeTypes.add("text/html");
        // Responses typed text/html are listed as unacceptable to the downloader.
        intent.putStringArrayListExtra("com.mivorio.dev245803.app282511.extra.UNACCEPTABLE_MIME_TYPES", mimeTypes);
        startService(intent);
        return true;
    }

    /**
     * A cancel intent goes out only for an item whose status is DOWNLOADING. Items still QUEUED,
     * or in any other state, are left alone.
     */
    public final void cancelDownload(String uri) {
        if (cache != null && uri != null && uri.length() > 0) {
            CacheItemState status = cache.getStatus(uri);
            if (status != CacheItemState.QUEUED && status == CacheItemState.DOWNLOADING) {
                Intent intent = new Intent("com.mivorio.dev245803.app282511.FileDownloader.action.CANCEL");
                // setPackage keeps the cancel action inside this app's own package.
                intent.setPackage(getPackageName());
                intent.putExtra("com.mivorio.dev245803.app282511.extra.FROM_URI", uri);
                startService(intent);
            }
        }
    }

    /**
     * Returns false for a null cache, an empty uri, unavailable storage or an unknown uri.
     * Otherwise it returns true, even when the stored path is empty and nothing is done.
     */
    public final boolean deleteItem(String uri) {
        if (cache == null || uri == null || uri.length() <= 0 || !SettingsFlags.isStorageAvailable() || !cache.hasItem(uri)) {
            return false;
        }
        String path = cache.getFilePath(uri);
        if (path != null && path.length() > 0) {
            // An existing file is deleted on a background DeleteFileTask, and DeleteCallback
            // handles the result. If the file is already gone, the item is updated at once: its
            // download flag is cleared and it is set to READY.
            if (new File(path).exists()) {
                (new DeleteFileTask(new DeleteCallback(this, uri, path))).execute(new String[]{path});
            } else {
                cache.setDownloadFlag(uri, false);
                cache.setStatus(uri, CacheItemState.READY);
            }
        }
        return true;
    }

    /**
     * Skips a null or empty name, a null cache, and a file that is already being loaded, so
     * repeated requests for the same file start only one loader job.
     */
    final void startLoader(String fileName) {
        if (fileName != null && fileName.length() > 0 && cache != null && !fileName.equals(loadingFile)) {
            Intent intent = new Intent(this, AudioCacheLoader.class);
            intent.putExtra("com.mivorio.dev245803.app282511.extra.FILENAME", fileName);
            loading = true;
            loadingFile = fileName;
            startService(intent);
            // Starting the pending file directly means it no longer waits for a save.
            if (fileName.equals(pendingLoad)) {
                pendingLoad = "";
            }
        }
    }

    /**
     * The savingFile check drops a second save of the same file while one is in flight. A save of
     * a different file replaces savingFile, so replies for the earlier one are then ignored.
     */
    private void startSaver(String fileName) {
        if (fileName != null && fileName.length() > 0 && cache != null && !fileName.equals(savingFile)) {
            Intent intent = new Intent(this, AudioCacheSaver.class);
            // The whole cache goes to the saver as a parcelable extra. The cast requires cache to
            // be an AudioCacheMap, which the constructor, onCreate and the loader receiver all
            // provide.
            intent.putExtra("com.mivorio.dev245803.app282511.extra.AUDIO_CACHE", (AudioCacheMap) cache);
            intent.putExtra("com.mivorio.dev245803.app282511.extra.FILENAME", fileName);
            saving = true;
            savingFile = fileName;
            startService(intent);
        }
    }

    /**
     * The status is sent as its enum name, so receivers must compare strings or use
     * CacheItemState.valueOf. A null status throws a NullPointerException here.
     */
    final void broadcastStatusChange(String file, CacheItemState status) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev245803.app282511.AudioCache.broadcast.STATUS_CHANGE");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.mivorio.dev245803.app282511.extra.STATUS", status.name());
        intent.putExtra("com.mivorio.dev245803.app282511.extra.FILE", file);
        sendBroadcast(intent);
    }

    final void broadcastDeleted(String uri, String path) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev245803.app282511.AudioCache.broadcast.DELETED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.mivorio.dev245803.app282511.extra.FROM_URI", uri);
        intent.putExtra("com.mivorio.dev245803.app282511.extra.TO_PATH", path);
        sendBroadcast(intent);
    }

    final void broadcastDownloading(String uri, String path) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev245803.app282511.AudioCache.broadcast.DOWNLOADING");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.mivorio.dev245803.app282511.extra.FROM_URI", uri);
        intent.putExtra("com.mivorio.dev245803.app282511.extra.TO_PATH", path);
        sendBroadcast(intent);
    }

    final void broadcastDownloaded(String uri, String path, boolean autoplay) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev245803.app282511.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.mivorio.dev245803.app282511.extra.FROM_URI", uri);
        intent.putExtra("com.mivorio.dev245803.app282511.extra.TO_PATH", path);
        intent.putExtra("com.mivorio.dev245803.app282511.extra.AUTOPLAY", autoplay);
        sendBroadcast(intent);
    }

    /**
     * ERROR with both a message and the file. broadcastError and broadcastFileError use the same
     * action with less data, so receivers must allow for a missing ERROR_MESSAGE and an empty
     * FILE.
     */
    final void broadcastErrorMessage(String file, String errorMessage) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev245803.app282511.AudioCache.broadcast.ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.mivorio.dev245803.app282511.extra.ERROR_MESSAGE", errorMessage);
        intent.putExtra("com.mivorio.dev245803.app282511.extra.FILE", file);
        sendBroadcast(intent);
    }

    /**
     * Used for downloader errors without a message and for saver and loader errors. The failed
     * file name is not included.
     */
    final void broadcastError() {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev245803.app282511.AudioCache.broadcast.ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.mivorio.dev245803.app282511.extra.FILE", "");
        sendBroadcast(intent);
    }

    final void broadcastSaved(String fileName) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev245803.app282511.AudioCache.broadcast.SAVED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.mivorio.dev245803.app282511.extra.FILENAME", fileName);
        sendBroadcast(intent);
    }

    final void broadcastLoaded(String fileName) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev245803.app282511.AudioCache.broadcast.LOADED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.mivorio.dev245803.app282511.extra.FILENAME", fileName);
        sendBroadcast(intent);
    }

    final void broadcastCancelled(String fileName) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev245803.app282511.AudioCache.broadcast.CANCELLED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.mivorio.dev245803.app282511.extra.FILENAME", fileName);
        sendBroadcast(intent);
    }

    /**
     * Like broadcastErrorMessage but without ERROR_MESSAGE.
     */
    final void broadcastFileError(String file) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev245803.app282511.AudioCache.broadcast.ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.mivorio.dev245803.app282511.extra.FILE", file);
        sendBroadcast(intent);
    }

    /**
     * Maps FileDownloader replies onto cache states and AudioCache broadcasts. Replies for uris
     * that hasItemFile rejects are ignored.
     */
    public static class FileDownloaderReceiver extends BroadcastReceiver {
        final AudioCacheService service;

        public FileDownloaderReceiver(AudioCacheService service) {
            super();
            this.service = service;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // This test stands apart from the else-if chain below. Because an intent has a single
            // action, at most one branch still runs.
            if ("com.mivorio.dev245803.app282511.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev245803.app282511.extra.FROM_URI");
                if (uri != null && uri.length() > 0 && this.service.cache.hasItemFile(uri)) {
                    String path = intent.getStringExtra("com.mivorio.dev245803.app282511.extra.TO_PATH");
                    this.service.cache.setStatus(uri, CacheItemState.DOWNLOADING);
                    service.broadcastDownloading(uri, path);
                }
            }
            if ("com.mivorio.dev245803.app282511.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev245803.app282511.extra.FROM_URI");
                if (uri != null && uri.length() > 0 && this.service.cache.hasItemFile(uri)) {
                    String path = intent.getStringExtra("com.mivorio.dev245803.app282511.extra.TO_PATH");
                    // The download flag is set before the status, so a listener notified of
                    // DOWNLOADED sees the file marked as downloaded.
                    this.service.cache.setDownloadFlag(uri, true);
                    this.service.cache.setStatus(uri, CacheItemState.DOWNLOADED);
                    boolean autoplay = intent.getBooleanExtra("com.mivorio.dev245803.app282511.extra.AUTOPLAY", false);
                    service.broadcastDownloaded(uri, path, autoplay);
                }
            } else if ("com.mivorio.dev245803.app282511.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev245803.app282511.extra.FROM_URI");
                if (uri != null && uri.length() > 0 && this.service.cache.hasItemFile(uri)) {
                    this.service.cache.setStatus(uri, CacheItemState.CANCELLED);
                }
            } else if ("com.mivorio.dev245803.app282511.FileDownloader.broadcast.ERROR".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev245803.app282511.extra.FROM_URI");
                if (uri != null && uri.length() > 0 && this.service.cache.hasItemFile(uri)) {
                    this.service.cache.setStatus(uri, CacheItemState.ERROR);
                    String errorMessage = intent.getStringExtra("com.mivorio.dev245803.app282511.extra.ERROR_MESSAGE");
                    // A non-empty message goes out with the item's uri. Otherwise broadcastError
                    // sends a generic error with an empty FILE.
                    if (errorMessage != null && errorMessage.length() > 0) {
                        service.broadcastErrorMessage(uri, errorMessage);
                    } else {
                        service.broadcastError();
                    }
                }
            }
        }

    }

    /**
     * Ends a save job. Each of the three outcomes broadcasts its result, clears the saving state
     * and then starts any pending load. A queued load therefore waits for the save to end, but not
     * for it to succeed.
     */
    public static class AudioCacheSaverReceiver extends BroadcastReceiver {
        final AudioCacheService service;

        public AudioCacheSaverReceiver(AudioCacheService service) {
            super();
            this.service = service;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev245803.app282511.AudioCacheSaver.broadcast.SAVED".equals(action)) {
                String fileName = intent.getStringExtra("com.mivorio.dev245803.app282511.extra.FILENAME");
                // A reply for any file other than savingFile is ignored. This covers a save that
                // was replaced by a later startSaver call.
                if (fileName != null && fileName.equals(service.savingFile)) {
                    service.broadcastSaved(fileName);
                    service.saving = false;
                    service.savingFile = "";
                    // pendingLoad is cleared after startLoader as well. If the loader was skipped,
                    // for example because the same file is already loading, the request is dropped
                    // rather than kept.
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
                    if (service.pendingLoad != null && service.pendingLoad.length() > 0) {
                        service.startLoader(service.pendingLoad);
                        service.pendingLoad = "";
                    }
                }
            } else if ("com.mivorio.dev245803.app282511.AudioCacheSaver.broadcast.ERROR".equals(action)) {
                // The error is sent through broadcastError, so listeners get an empty FILE rather
                // than the name that failed to save.
                String fileName = intent.getStringExtra("com.mivorio.dev245803.app282511.extra.FILENAME");
                if (fileName != null && fileName.equals(service.savingFile)) {
                    service.broadcastError();
                    service.saving = false;
                    service.savingFile = "";
                    if (service.pendingLoad != null && service.pendingLoad.length() > 0) {
                        service.startLoader(service.pendingLoad);
                        service.pendingLoad = "";
                    }
                }
            }
        }

    }

    /**
     * Ends a load job. Only LOADED changes loadedFile and replaces the cache. CANCELLED and ERROR
     * leave the previous cache in place.
     */
    public static class AudioCacheLoaderReceiver extends BroadcastReceiver {
        final AudioCacheService service;

        public AudioCacheLoaderReceiver(AudioCacheService service) {
            super();
            this.service = service;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev245803.app282511.AudioCacheLoader.broadcast.LOADED".equals(action)) {
                String fileName = intent.getStringExtra("com.mivorio.dev245803.app282511.extra.FILENAME");
                // A reply for a file other than loadingFile is ignored, so a stale loader result
                // can't overwrite the cache.
                if (fileName != null && fileName.equals(service.loadingFile)) {
                    service.loadedFile = fileName;
                    // The loaded map replaces the current cache object outright, and the old map's
                    // items are discarded. The listener must then be set on the new map, as the
                    // next lines do.
                    service.cache = (AudioCacheMap) intent.getParcelableExtra("com.mivorio.dev245803.app282511.extra.AUDIO_CACHE");
                    if (fileName.equals(service.pendingLoad)) {
                        service.pendingLoad = "";
                    }
                    // The new map gets its own listener. Without it, status changes on the loaded
                    // items would not be reported.
                    this.service.cache.setListener(new LoadedCacheListener(this));
                    service.broadcastLoaded(fileName);
                    service.loading = false;
                    service.loadingFile = "";
                }
            } else if ("com.mivorio.dev245803.app282511.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
                String fileName = intent.getStringExtra("com.mivorio.dev245803.app282511.extra.FILENAME");
                if (fileName != null && fileName.equals(service.loadingFile)) {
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
}
