/*
 * Walks the Audio66786 playlist on a background thread to bring cache entries in line with network
 * state and playback. Pinned entries are unpinned unless the device is connected and isTrackCached
 * holds. With a playback service, queued entries are downloaded on Wi-Fi, stale playing or
 * streaming marks are stopped, and the current item is marked PLAYING, STREAMING or PAUSED. The
 * result tells whether any entry changed.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask2 extends AsyncTask
{
  /**
   * Must be non-null before execute, since doInBackground dereferences it at once.
   */
  Audio66786 audio;

  @Override
  protected final Object doInBackground(Object[] params)
  {
    boolean changed;
    if ((this.audio.playlist != null) && (this.audio.audioCacheService != null))
    {
      // Network state is read once per run, so a change during the loop is only seen on the next
      // run.
      boolean connected = NetworkUtils.isConnected();
      boolean onWifi = NetworkUtils.isWifiConnected();
      if (this.audio.audioService != null)
      {
        boolean samePlaylist = this.audio.playlist.isSamePlaylist(this.audio.audioService.getPlaylist());
        AudioItem currentItem = samePlaylist ? this.audio.audioService.getCurrentItem() : AudioItem.empty();
        int count = this.audio.playlist.size();
        changed = false;
        // isCancelled is checked before each item, so a cancel ends the walk early with the
        // changes made so far.
        for (int i = 0; (i < count) && (!isCancelled()); i++)
        {
          AudioItem item = this.audio.playlist.getItem(i);
          if (item != null)
          {
            String url = item.getUri();
            boolean isCurrent = item.isSameItem(currentItem);
            if (this.audio.audioCacheService.contains(url))
            {
              CacheItem cacheItem = this.audio.audioCacheService.getItem(url);
              if ((cacheItem.isPinned()) && (!(connected && this.audio.isTrackCached(url))))
              {
                this.audio.audioCacheService.setPinned(url, false);
                changed = true;
              }
              CacheState cacheState = cacheItem.getState();
              // Downloads happen only on Wi-Fi, only for downloadable items that are not live
              // streams, and never set changed.
              if ((onWifi) && (cacheState == CacheState.QUEUED))
              {
                if ((item.isDownloadable()) && (!item.getTrackType().isLiveStream()))
                  this.audio.audioCacheService.download(item.getUri(), false, false);
              }
              else if (((cacheState == CacheState.PLAYING) || (cacheState == CacheState.STREAMING)) && ((!samePlaylist) || (!isCurrent)))
              {
                // Example: an item still marked PLAYING from an earlier track becomes STOPPED once
                // another item is current.
                this.audio.audioCacheService.setStatus(url, CacheState.STOPPED);
                changed = true;
              }
            }
            // This runs whether or not the item was in the cache, and a service that is neither
            // playing nor paused leaves the status alone.
            if ((samePlaylist) && (isCurrent))
            {
              if (this.audio.audioService.isPlaying())
              {
                if (this.audio.audioService.isStreaming())
                {
                  this.audio.audioCacheService.setStatus(url, CacheState.STREAMING);
                  changed = true;
                }
                else
                {
                  this.audio.audioCacheService.setStatus(url, CacheState.PLAYING);
                  changed = true;
                }
              }
              else if (this.audio.audioService.isPaused())
              {
                this.audio.audioCacheService.setStatus(url, CacheState.PAUSED);
                changed = true;
              }
            }
          }
        }
      }
      else
      {
        // Without a playback service, only the unpin rule applies.
        int count = this.audio.playlist.size();
        changed = false;
        for (int i = 0; (i < count) && (!isCancelled()); i++)
        {
          AudioItem item = this.audio.playlist.getItem(i);
          if (item != null)
          {
            String url = item.getUri();
            if ((this.audio.audioCacheService.contains(url)) && (this.audio.audioCacheService.getItem(url).isPinned()) && (!(connected && this.audio.isTrackCached(url))))
            {
              this.audio.audioCacheService.setPinned(url, false);
              changed = true;
            }
          }
        }
      }
    }
    else
    {
      if (this.audio.playlist != null)
      {
        AudioCacheService cacheService = this.audio.audioCacheService;
      }
      changed = false;
    }
    return new Boolean(changed);
  }

  @Override
  protected final void onCancelled()
  {
  }

  @Override
  protected final void onPostExecute(Object result)
  {
    Boolean changed = (Boolean)result;
    // The adapter refreshes only if the task was not cancelled and at least one entry changed.
    if ((!isCancelled()) && (changed.booleanValue()))
    {
      BaseAdapter listAdapter = (BaseAdapter)this.audio.getListAdapter();
      if (listAdapter != null)
        listAdapter.notifyDataSetChanged();
    }
  }
}
