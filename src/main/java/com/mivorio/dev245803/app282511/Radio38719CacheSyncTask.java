/*
 * Runs on a background thread to bring the cache service's per-item records in line with the
 * activity's playlist and the audio service's playback state. When any record changed, it then
 * refreshes the list adapter on the UI thread. doInBackground walks the playlist once, clearing
 * download flags, starting queued downloads and updating play status, and its Boolean result is
 * handed to onPostExecute. The task reads the shared radio fields playlist, audioService and
 * audioCacheService directly, with no synchronization.
 */
package com.mivorio.dev245803.app282511;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Radio38719CacheSyncTask extends AsyncTask {
    /**
     * Must be assigned before execute is called, because there is no constructor and both
     * doInBackground and onPostExecute dereference it without a null check.
     */
    Radio38719 radio;

    @Override
    protected final Object doInBackground(Object[] timeArray) {
        boolean changed;
        // Without both a playlist and a cache service nothing is synced, and the result is FALSE.
        if (radio.playlist != null && radio.audioCacheService != null) {
            // Both settings are read once per run, so a change made during the loop only takes
            // effect on the next run.
            boolean retain = SettingsFlags.keepItemsInUse();
            boolean queueEnabled = SettingsFlags.downloadQueuedItems();
            if (radio.audioService != null) {
                // When the service plays from an incompatible playlist, current becomes
                // AudioItem.empty() and fromPlaylist is false. Every PLAYING or STREAMING record
                // with a file is then stopped, and no item gets a new play status.
                boolean fromPlaylist = radio.playlist.isCompatible(radio.audioService.getPlaylist());
                AudioItem current = fromPlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty();
                int count = radio.playlist.getCount();
                changed = false;
                // The cancel check lets a cancelled task stop between items. Records already
                // changed stay changed, and onPostExecute then skips the refresh.
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = radio.playlist.getItem(i);
                    // Null playlist entries are skipped.
                    if (item != null) {
                        String itemId = item.getId();
                        boolean sameItem = item.matches(current);
                        if (radio.audioCacheService.hasItemFile(itemId)) {
                            CacheItem cacheItem = radio.audioCacheService.getItem(itemId);
                            // A cached item is unflagged unless retain is true and
                            // radio.isCached accepts its id.
                            if (cacheItem.isCached() && (!retain || !radio.isCached(itemId))) {
                                radio.audioCacheService.setDownloadFlag(itemId, false);
                                changed = true;
                            }
                            CacheItemState state = cacheItem.getState();
                            // With queuing on, a QUEUED record starts a download only for a
                            // downloadable item whose source is not local. This does not set
                            // changed, and such a record never reaches the else branch.
                            if (queueEnabled && state == CacheItemState.QUEUED) {
                                if (item.isDownloadable() && !item.getSource().isLocal()) {
                                    radio.audioCacheService.download(item.getId(), false, false);
                                }
                            } else if ((state == CacheItemState.PLAYING || state == CacheItemState.STREAMING) && (!fromPlaylist || !sameItem)) {
                                // A record left PLAYING or STREAMING for an item other than the
                                // service's current one is reset to STOPPED. Example: if item 0 is
                                // PLAYING and the service now plays item 2, item 0 becomes STOPPED
                                // here and item 2 is updated below.
                                radio.audioCacheService.setStatus(itemId, CacheItemState.STOPPED);
                                changed = true;
                            }
                        }
                        // This block sits outside the hasItemFile check, so the current item's
                        // status is set even when it has no cached file. If the service is neither
                        // playing nor paused, the status is left unchanged.
                        if (fromPlaylist && sameItem) {
                            if (radio.audioService.isPlaying()) {
                                // While playing, isStreaming decides between STREAMING and
                                // PLAYING.
                                if (radio.audioService.isStreaming()) {
                                    radio.audioCacheService.setStatus(itemId, CacheItemState.STREAMING);
                                    changed = true;
                                } else {
                                    radio.audioCacheService.setStatus(itemId, CacheItemState.PLAYING);
                                    changed = true;
                                }
                            } else if (radio.audioService.isPaused()) {
                                radio.audioCacheService.setStatus(itemId, CacheItemState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // With no audio service bound there is no current item, so only the download-flag
                // rule runs and play statuses are not touched.
                int count = radio.playlist.getCount();
                changed = false;
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = radio.playlist.getItem(i);
                    if (item != null) {
                        String itemId = item.getId();
                        // Applies the same rule as the bound case; short-circuiting means getItem
                        // is called only for items that have a file.
                        if (radio.audioCacheService.hasItemFile(itemId) && radio.audioCacheService.getItem(itemId).isCached() && (!retain || !radio.isCached(itemId))) {
                            radio.audioCacheService.setDownloadFlag(itemId, false);
                            changed = true;
                        }
                    }
                }
            }
        } else {
            if (radio.playlist != null) {
                AudioCacheService _cache = radio.audioCacheService;
            }
            changed = false;
        }
        // The result is boxed because the untyped AsyncTask hands an Object to onPostExecute.
        return new Boolean(changed);
    }

    /**
     * Empty, so a cancelled task leaves the adapter untouched.
     */
    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        // Unboxing relies on doInBackground returning a non-null Boolean, which every path here
        // does.
        Boolean changed = (Boolean) result;
        // Runs on the UI thread. The list is redrawn only when records changed and the task was
        // not cancelled.
        if (!isCancelled() && changed) {
            BaseAdapter adapter;

            // The cast requires the list adapter to be a BaseAdapter; a null adapter skips the
            // refresh.
            adapter = (BaseAdapter) radio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
