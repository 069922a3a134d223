/*
 * Runs on a background thread to align the cache service's per-item records with the activity's
 * playlist and the audio service's playback state, then refreshes the list adapter on the UI
 * thread when anything changed. One pass over the playlist clears download flags, starts queued
 * downloads and sets play statuses, and the Boolean outcome reaches onPostExecute. The shared
 * fields playlist, audioService and audioCacheService are read straight from radio with no
 * synchronization.
 */
package com.mivorio.dev245803.app282511;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Radio38720CacheSyncTask extends AsyncTask {
    /**
     * Has to be set before execute, since no constructor assigns it and both callbacks use it
     * without a null check.
     */
    Radio38720 radio;

    @Override
    protected final Object doInBackground(Object[] array) {
        boolean changed;
        // If either the playlist or the cache service is missing, the task does nothing and
        // returns FALSE.
        if (radio.playlist != null && radio.audioCacheService != null) {
            // The settings are read once per run; changes made mid-loop apply on the next run.
            boolean retain = SettingsFlags.keepItemsInUse();
            boolean queueing = SettingsFlags.downloadQueuedItems();
            if (radio.audioService != null) {
                // If the service's playlist is not compatible, active becomes AudioItem.empty()
                // and fromPlaylist is false. Every PLAYING or STREAMING record with a file is then
                // stopped, and no play status is set.
                boolean fromPlaylist = radio.playlist.isCompatible(radio.audioService.getPlaylist());
                AudioItem active = fromPlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty();
                int count = radio.playlist.getCount();
                changed = false;
                // Checking isCancelled on each iteration ends a cancelled run between items;
                // changes already made are kept.
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem test = radio.playlist.getItem(i);
                    // Null entries are ignored.
                    if (test != null) {
                        String itemId = test.getId();
                        boolean matchesActive = test.matches(active);
                        if (radio.audioCacheService.hasItemFile(itemId)) {
                            CacheItem cacheItem = radio.audioCacheService.getItem(itemId);
                            // A cached item is unflagged unless retain is true and
                            // radio.isCached accepts its id.
                            if (cacheItem.isCached() && (!retain || !radio.isCached(itemId))) {
                                radio.audioCacheService.setDownloadFlag(itemId, false);
                                changed = true;
                            }
                            CacheItemState state = cacheItem.getState();
                            // With queuing enabled, a QUEUED record triggers a download only for a
                            // downloadable, non-local item, without setting changed. A QUEUED
                            // record never falls through to the stop check.
                            if (queueing && state == CacheItemState.QUEUED) {
                                if (test.isDownloadable() && !test.getSource().isLocal()) {
                                    radio.audioCacheService.download(test.getId(), false, false);
                                }
                            } else if ((state == CacheItemState.PLAYING || state == CacheItemState.STREAMING) && (!fromPlaylist || !matchesActive)) {
                                // Any PLAYING or STREAMING record whose item is not the service's
                                // current one becomes STOPPED. Example: item 1 left STREAMING
                                // while the service plays item 3 gives STOPPED for item 1, then
                                // item 3 is updated below.
                                radio.audioCacheService.setStatus(itemId, CacheItemState.STOPPED);
                                changed = true;
                            }
                        }
                        // Placed outside the hasItemFile test, so the current item's status is
                        // updated even without a cached file. When the service is neither playing
                        // nor paused, nothing is written.
                        if (fromPlaylist && matchesActive) {
                            if (radio.audioService.isPlaying()) {
                                // While playing, isStreaming chooses STREAMING over PLAYING.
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
                // With no audio service there is no current item, so only download flags are
                // cleared and statuses stay as they are.
                int count = radio.playlist.getCount();
                changed = false;
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem test = radio.playlist.getItem(i);
                    if (test != null) {
                        String itemId = test.getId();
                        // Applies the same flag rule; the && chain calls getItem only for items
                        // that have a file.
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
        // Boxed because the raw AsyncTask hands an Object to onPostExecute.
        return new Boolean(changed);
    }

    /**
     * Left empty, so cancellation causes no UI update.
     */
    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        // Safe to unbox because every doInBackground path returns a Boolean.
        Boolean changed = (Boolean) result;
        // On the UI thread, the adapter is notified only when records changed and the task was not
        // cancelled.
        if (!isCancelled() && changed) {
            BaseAdapter adapter;

            // The list adapter must be a BaseAdapter for this cast; a null adapter means no
            // refresh.
            adapter = (BaseAdapter) radio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
