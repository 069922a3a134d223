package com.mivorio.dev245803.app282511;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Reconciles cache entries with the playlist off the UI thread and reports whether any entry
 * changed.
 */
final class CacheSyncTask2 extends AsyncTask
{
  Radio38721 radio;

  @Override
  protected final Object doInBackground(Object[] params)
  {
    boolean bChg = false;
    // With no playlist or no cache service, nothing is touched and false is returned.
    if ((radio.playlist != null) && (radio.cacheService != null)) {
      boolean bIgnorePlaying = SettingsFlags.keepItemsInUse();
      boolean bClearQueued = SettingsFlags.downloadQueuedItems();
      if (radio.audioService != null) {
        boolean bIsActivePlaylist = radio.playlist.isSameAs(radio.audioService.getPlaylist());
        // Outside the active playlist the empty item is used, so no entry counts as active.
        AudioItem activeItem = bIsActivePlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty();
        int N = radio.playlist.size();
        AudioItem currentItem;
        String key;
        boolean bIsActiveItem;
        CacheItem ai;
        CacheItemState status;
        // Cancellation is checked per item, so a cancelled run can leave later entries
        // unprocessed.
        for (int i = 0; (i < N) && (!isCancelled()); i++) {
          currentItem = radio.playlist.getItem(i);
          if (currentItem != null) {
            key = currentItem.getUrl();
            bIsActiveItem = currentItem.isSameItem(activeItem);
            if (radio.cacheService.hasItemFile(key)) {
              ai = radio.cacheService.getItem(key);
              //Remove completed items unless they are in use
              if ((ai.isComplete()) && ((!bIgnorePlaying) || (!radio.isItemInUse(key)))) {
                radio.cacheService.setDownloadFlag(key, false);
                bChg = true;
              }
              //download queued items
              status = ai.getState();
              // Queued entries are downloaded only when the setting is on, the item is cacheable
              // and its source isn't local.
              if ((bClearQueued) && (status == CacheItemState.QUEUED)) {
                if (currentItem.isCacheable())
                  if (!currentItem.getSource().isLocal())
                    radio.cacheService.download(currentItem.getUrl(), false, false);
              } else if (((status == CacheItemState.PLAYING) || (status == CacheItemState.STREAMING)) && ((!bIsActivePlaylist) || (!bIsActiveItem))) {
                //Check for playing states that are no longer "active"
                radio.cacheService.setStatus(key, CacheItemState.STOPPED);
                  // Play states left on entries that are no longer active are reset to stopped.
                  bChg = true;
              }
            }
            //Mark the state of the item the service is playing
            if (bIsActivePlaylist && bIsActiveItem) {
              // Applies even when no cached file exists for the key; a service neither playing nor
              // paused leaves the status as it was.
              if (radio.audioService.isPlaying()) {
                if (radio.audioService.isStreaming()) {
                  radio.cacheService.setStatus(key, CacheItemState.STREAMING);
                  bChg = true;
                } else {
                  radio.cacheService.setStatus(key, CacheItemState.PLAYING);
                  bChg = true;
                }
              } else if (radio.audioService.isPaused()) {
                radio.cacheService.setStatus(key, CacheItemState.PAUSED);
                bChg = true;
              }
            }
          }
        }
      } else {
        // Without an audio service only completed entries are released; play states are left
        // alone.
        int N = radio.playlist.size();
        for (int i = 0; (i < N) && (!isCancelled()); i++) {
          AudioItem currentItem = radio.playlist.getItem(i);
          if (currentItem != null) {
            String key = currentItem.getUrl();
            if (radio.cacheService.hasItemFile(key)) {
              CacheItem cacheItem = radio.cacheService.getItem(key);
              if (cacheItem.isComplete()) {
                if ((!bIgnorePlaying) || (!radio.isItemInUse(key))) {
                  radio.cacheService.setDownloadFlag(key, false);
                  bChg = true;
                }
              }
            }
          }
        }
      }
    }
    // Boxed because the raw AsyncTask passes its result as an Object.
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
    // The adapter is refreshed only when something changed and the task wasn't cancelled.
    if ((!isCancelled()) && (bChg.booleanValue())) {
      BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
      if (adapter != null)
        adapter.notifyDataSetChanged();
    }
  }
}
