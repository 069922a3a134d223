/*
 * Runs queued file downloads on the IntentService worker thread and reports each stage as a
 * broadcast: DOWNLOADING, then DOWNLOADED, ERROR or CANCELLED. onHandleIntent reads the request
 * extras, and downloadFile resolves the target, holds a Wi-Fi lock and hands the connection to
 * HttpDownloader. Cancel requests arrive through onStartCommand on the main thread. They set the
 * shared volatile flags, which the worker reads once the download returns. onDestroy sets the same
 * flags.
 */
package com.mivorio.dev245803.app282511;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;

public class FileDownloader extends IntentService {
    /**
     * Replaced for each download and read from the main thread, so cancelling can set its flag
     * while the worker is still copying data.
     */
    volatile DownloadTask downloadTask;
    private volatile boolean cancelled;
    /**
     * Source URI of the download now running, matched against the URI in cancel requests.
     */
    private volatile String fromUri;

    public FileDownloader() {
        super("FileDownloader");
    }

    private File downloadFile(String spec, String path, String accept, Collection<String> unacceptableMimeTypes, boolean overwrite) {
        if (spec != null && path != null) {
            File file = new File(path);
            // A directory target gets a file name guessed from the URL, so the returned file may
            // differ from the requested path.
            if (file.isDirectory()) {
                String filename = URLUtil.guessFileName(spec, null, null);
                if (filename == null) {
                    throw new java.lang.IllegalArgumentException("Could not determine filename.");
                }
                file = new File(file, filename);
            }
            // An existing file is returned untouched, with no lock or broadcast, and the caller
            // still reports it as downloaded.
            if (!overwrite && file.exists()) {
                return file;
            }
            final WifiManager.WifiLock lock = ((WifiManager)this.getSystemService(Context.WIFI_SERVICE)).createWifiLock(WifiManager.WIFI_MODE_FULL, "Mivorio-FileDownloader");
            try {
                if (lock != null) {
                    // Without reference counting, the single release in finally undoes the acquire
                    // however it was reached.
                    lock.setReferenceCounted(false);
                    try {
                        lock.acquire();
                    } catch (UnsupportedOperationException e) {
                        e.printStackTrace();
                    }
                }

                // Listeners learn the resolved absolute target before any connection is made.
                final String to = file.getAbsolutePath();
                Intent intent = new Intent();
                intent.setAction("com.mivorio.dev245803.app282511.FileDownloader.broadcast.DOWNLOADING");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra("com.mivorio.dev245803.app282511.extra.FROM_URI", spec);
                intent.putExtra("com.mivorio.dev245803.app282511.extra.TO_PATH", to);
                this.sendBroadcast(intent);
                this.downloadTask = new DownloadTask(this, spec);
                if (spec == null) {
                    throw new java.lang.IllegalArgumentException("spec cannot be null");
                }
                HttpURLConnection conn = HttpDownloader.connect(spec, accept, null, 30000, 60000);
                if (conn != null) {
                    if (unacceptableMimeTypes == null || !HttpDownloader.isUnacceptableContentType(conn, unacceptableMimeTypes)) {
                        HttpDownloader.download(conn, file, this.downloadTask);
                    } else {
                        // FileNotFoundException is an IOException, so this lands in the catch
                        // below as an ERROR broadcast and a null result.
                        throw new java.io.FileNotFoundException("Unacceptable content-type.");
                    }
                }
                return file;
            } catch (IOException e) {
                e.printStackTrace();
                this.broadcastError(spec, e.getMessage());
                // A null result means onHandleIntent sends no DOWNLOADED broadcast.
                return null;
            } finally {
                // Checking isHeld skips the release when the acquire failed.
                if (lock != null && lock.isHeld()) {
                    lock.release();
                }
            }
        }
        return null;
    }

    /**
     * Carries only the source URI, with no target path.
     */
    private void broadcastCancelled(final String uri) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev245803.app282511.FileDownloader.broadcast.CANCELLED");
        intent.putExtra("com.mivorio.dev245803.app282511.extra.FROM_URI", uri);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        this.sendBroadcast(intent);

    }

    private void broadcastError(final String uri, final String message) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev245803.app282511.FileDownloader.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev245803.app282511.extra.FROM_URI", uri);
        intent.putExtra("com.mivorio.dev245803.app282511.extra.ERROR_MESSAGE", message);
        this.sendBroadcast(intent);

    }

    /**
     * Package-visible so other classes in the package can report byte counts for a URI.
     */
    final void broadcastProgress(final String uri, final long progress, final long total) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev245803.app282511.FileDownloader.broadcast.PROGRESS");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev245803.app282511.extra.FROM_URI", uri);
        intent.putExtra("com.mivorio.dev245803.app282511.extra.PROGRESS_BYTES", progress);
        intent.putExtra("com.mivorio.dev245803.app282511.extra.TOTAL_BYTES", total);
        this.sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        // Marks any later check of the flag in onHandleIntent as cancelled and stops the running
        // task, for example after stopSelf from a cancel request.
        this.cancelled = true;
        if (this.downloadTask != null) {
            this.downloadTask.cancelled = true;
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A cancel whose URI matched nothing is passed to super in onStartCommand and queued, so
        // it ends here and is dropped.
        if ("com.mivorio.dev245803.app282511.FileDownloader.action.CANCEL".equals(intent.getAction())) {
            // Cancelling is handled in onStartCommand().
            return;
        }
        this.fromUri = intent.getStringExtra("com.mivorio.dev245803.app282511.extra.FROM_URI");
        final String toPath = intent.getStringExtra("com.mivorio.dev245803.app282511.extra.TO_PATH");
        final String accept = intent.getStringExtra("com.mivorio.dev245803.app282511.extra.ACCEPT_HEADER");
        final ArrayList<String> unacceptableMimeTypes = intent.getStringArrayListExtra("com.mivorio.dev245803.app282511.extra.UNACCEPTABLE_MIME_TYPES");
        // Overwriting is the default when the extra is missing.
        final boolean overwrite = intent.getBooleanExtra("com.mivorio.dev245803.app282511.extra.OVERWRITE", true);
        if (this.fromUri != null && toPath != null) {
            final File file = this.downloadFile(fromUri, toPath, accept, unacceptableMimeTypes, overwrite);
            // Cancellation wins over a returned file, so a download cancelled midway is reported
            // as CANCELLED, not DOWNLOADED.
            if (this.cancelled) {
                this.broadcastCancelled(fromUri);
            } else if (file != null) {
                final boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev245803.app282511.extra.AUTOPLAY", false);
                final String finalFrom = fromUri;
                final String finalTtPath = file.getAbsolutePath();
                Intent int_completed = new Intent();
                int_completed.setAction("com.mivorio.dev245803.app282511.FileDownloader.broadcast.DOWNLOADED");
                int_completed.addCategory(Intent.CATEGORY_DEFAULT);
                int_completed.putExtra("com.mivorio.dev245803.app282511.extra.FROM_URI", finalFrom);
                int_completed.putExtra("com.mivorio.dev245803.app282511.extra.TO_PATH", finalTtPath);
                int_completed.putExtra("com.mivorio.dev245803.app282511.extra.AUTOPLAY", autoPlay);
                this.sendBroadcast(int_completed);
            }
        } else {
            // Sent with whatever source URI was given, which may be null.
            this.broadcastError(fromUri, "Invalid Parameters");
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // This runs on the main thread, so a cancel takes effect at once instead of waiting
            // behind the download in the queue.
            if (action != null && action.equals("com.mivorio.dev245803.app282511.FileDownloader.action.CANCEL")) {
                String forUrl = intent.getStringExtra("com.mivorio.dev245803.app282511.extra.FROM_URI");
                // No URI cancels whatever is running; otherwise only the matching download.
                if (forUrl == null ||
                        (forUrl.length() > 0 &&
                                (forUrl.equals(this.fromUri))
                        )) {
                    this.cancelled = true;
                    if (this.downloadTask != null) {
                        this.downloadTask.cancelled = true;
                    }
                    // Reports the URI of the current download, not the one in the request, which
                    // may be null.
                    this.broadcastCancelled(this.fromUri);
                    this.stopSelf();
                    // Returning without calling super keeps the cancel intent out of the work
                    // queue.
                    return START_NOT_STICKY;
                }
            }
        }
        // Every other intent is queued by IntentService and handled one at a time in
        // onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }

}
