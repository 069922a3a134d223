/*
 * Background pass over the activity's playlist that brings the cache service's entries in line
 * with playback. It clears the download flag on completed items and, when the setting allows,
 * starts downloads for queued items. It resets playing or streaming states that are no longer
 * active to STOPPED and marks the active item's state from the audio service. The result is
 * whether any entry changed, and onPostExecute refreshes the list adapter on the UI thread only in
 * that case. Without an audio service, only the download-flag pass runs.
 */
package com.mivorio.dev245803.app282511;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Radio38721CacheSyncTask extends AsyncTask
{
  /**
   * Never set in this class; it must be assigned before execute(), since doInBackground
   * dereferences it straight away.
   */
  Radio38721 radio;

  @Override
  protected final Object doInBackground(Object[] params)
  {
    boolean bChg = false;
    if ((radio.playlist != null) && (radio.audioCacheService != null)) {
      boolean bIgnorePlaying = SettingsFlags.keepItemsInUse();
      boolean bClearQueued = SettingsFlags.downloadQueuedItems();
      if (radio.audioService != null) {
        // When the service is not playing a compatible playlist, activeItem is AudioItem.empty(),
        // and the bIsActivePlaylist checks below keep any item from being marked as playing.
        boolean bIsActivePlaylist = radio.playlist.isCompatible(radio.audioService.getPlaylist());
        AudioItem activeItem = bIsActivePlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty();
        int N = radio.playlist.getCount();
        AudioItem currentItem;
        String key;
        boolean bIsActiveItem;
        CacheItem ai;
        CacheItemState status;
        // The loop stops early on cancel; AsyncTask then calls onCancelled instead of
        // onPostExecute, so a partial pass never refreshes the adapter.
        for (int i = 0; (i < N) && (!isCancelled()); i++) {
          currentItem = radio.playlist.getItem(i);
          if (currentItem != null) {
            key = currentItem.getUri();
            bIsActiveItem = currentItem.matches(activeItem);
            if (radio.audioCacheService.hasItemFile(key)) {
              ai = radio.audioCacheService.getItem(key);
              //Remove completed items unless they are in use
              if ((ai.isCached()) && ((!bIgnorePlaying) || (!radio.isCachedFileAvailable(key)))) {
                // Example: with keepItemsInUse on and the cached file available, the flag stays
                // set; if either condition fails, it is cleared.
                radio.audioCacheService.setDownloadFlag(key, false);
                bChg = true;
              }
              //download queued items
              status = ai.getState();
              // Queued items are downloaded only for a downloadable item whose source is not
              // local. When bClearQueued is off, a QUEUED item falls through to the else-if, which
              // acts only on PLAYING or STREAMING.
              if ((bClearQueued) && (status == CacheItemState.QUEUED)) {
                if (currentItem.isDownloadable())
                  if (!currentItem.getSource().isLocal())
                    radio.audioCacheService.download(currentItem.getUri(), false, false);
              } else if (((status == CacheItemState.PLAYING) || (status == CacheItemState.STREAMING)) && ((!bIsActivePlaylist) || (!bIsActiveItem))) {
                //Check for playing states that are no longer "active"
                radio.audioCacheService.setStatus(key, CacheItemState.STOPPED);
                  bChg = true;
              }
            }
            //Mark the state of the item the service is playing
            if (bIsActivePlaylist && bIsActiveItem) {
              // Streaming is checked inside playing: playing and streaming gives STREAMING,
              // playing alone gives PLAYING, paused gives PAUSED, and any other state is left
              // alone. This runs even when the item has no cache file.
              if (radio.audioService.isPlaying()) {
                if (radio.audioService.isStreaming()) {
                  radio.audioCacheService.setStatus(key, CacheItemState.STREAMING);
                  bChg = true;
                } else {
                  radio.audioCacheService.setStatus(key, CacheItemState.PLAYING);
                  bChg = true;
                }
              } else if (radio.audioService.isPaused()) {
                radio.audioCacheService.setStatus(key, CacheItemState.PAUSED);
                bChg = true;
              }
            }
          }
        }
      } else {
        // Without the audio service there is no active item, so only completed items are handled,
        // using the same rule as above.
        int N = radio.playlist.getCount();
        for (int i = 0; (i < N) && (!isCancelled()); i++) {
          AudioItem currentItem = radio.playlist.getItem(i);
          if (currentItem != null) {
            String key = currentItem.getUri();
            if (radio.audioCacheService.hasItemFile(key)) {
              CacheItem cacheItem = radio.audioCacheService.getItem(key);
              if (cacheItem.isCached()) {
                if ((!bIgnorePlaying) || (!radio.isCachedFileAvailable(key))) {
                  radio.audioCacheService.setDownloadFlag(key, false);
                  bChg = true;
                }
              }
            }
          }
        }
      }
    }
    // The raw AsyncTask type passes the result as an Object, so it is boxed here and unboxed in
    // onPostExecute.
    return Boolean.valueOf(bChg);
  }

  @Override
  protected final void onCancelled()
  {
  }

  @Override
  protected final void onPostExecute(Object o)
  {
    Boolean bChg = (Boolean)o;
    // Both checks are needed: nothing is redrawn after a cancel, or when the pass changed nothing.
    if ((!isCancelled()) && (bChg.booleanValue())) {
      BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
      if (adapter != null)
        adapter.notifyDataSetChanged();
    }
  }
}
