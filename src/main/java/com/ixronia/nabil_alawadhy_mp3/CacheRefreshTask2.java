/*
 * Runs in the background and walks the activity's playlist, bringing each cache entry's pinned
 * flag and state in line with the network and the playback service. It returns a Boolean telling
 * whether anything changed, and onPostExecute redraws the list on the UI thread only then. With a
 * service, queued entries may start downloading, stale playing or streaming marks are stopped, and
 * the current item gets a live state. Without a service, only pins are cleared. Cancellation ends
 * the loop early and suppresses the redraw.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask2 extends AsyncTask
{
  Audio66787 audio;

  @Override
  protected final Object doInBackground(Object[] params)
  {
    boolean changed;
    if ((audio.playlist != null) && (audio.audioCacheService != null))
    {
      // Connectivity is read once, so every item in one pass is judged by the same network
      // snapshot.
      boolean connected = NetworkUtils.isConnected();
      boolean wifiConnected = NetworkUtils.isWifiConnected();
      if (audio.audioService != null)
      {
        // When the service plays another playlist, currentItem is the empty item, so no entry
        // counts as current and every PLAYING or STREAMING mark gets stopped.
        boolean samePlaylist = audio.playlist.isSamePlaylist(audio.audioService.getPlaylist());
        AudioItem currentItem = samePlaylist ? audio.audioService.getCurrentItem() : AudioItem.empty();
        int count = audio.playlist.size();
        changed = false;
        for (int i = 0; (i < count) && (!isCancelled()); i++)
        {
          AudioItem playlistItem = audio.playlist.getItem(i);
          if (playlistItem != null)
          {
            String key = playlistItem.getUri();
            boolean isCurrent = playlistItem.isSameItem(currentItem);
            if (audio.audioCacheService.contains(key))
            {
              CacheItem cacheItem = audio.audioCacheService.getItem(key);
              // a cached entry whose file can no longer be used is marked as not cached
              if ((cacheItem.isPinned()) && (!(connected && audio.isCached(key))))
              {
                audio.audioCacheService.setPinned(key, false);
                changed = true;
              }
              CacheState state = cacheItem.getState();
              // Queued entries start downloading only on Wi-Fi, and live streams or items that are
              // not downloadable stay queued.
              if ((wifiConnected) && (state == CacheState.QUEUED))
              {
                if ((playlistItem.isDownloadable()) && (!playlistItem.getTrackType().isLiveStream()))
                  audio.audioCacheService.download(playlistItem.getUri(), false, false);
              }
              else if (((state == CacheState.PLAYING) || (state == CacheState.STREAMING)) && ((!samePlaylist) || (!isCurrent)))
              {
                audio.audioCacheService.setStatus(key, CacheState.STOPPED);
                changed = true;
              }
            }
            // Only the item the service is on gets a live state; if the service is neither playing
            // nor paused, that entry keeps its state.
            if ((samePlaylist) && (isCurrent))
            {
              if (audio.audioService.isPlaying())
              {
                if (audio.audioService.isStreaming())
                {
                  audio.audioCacheService.setStatus(key, CacheState.STREAMING);
                  changed = true;
                }
                else
                {
                  audio.audioCacheService.setStatus(key, CacheState.PLAYING);
                  changed = true;
                }
              }
              else if (audio.audioService.isPaused())
              {
                audio.audioCacheService.setStatus(key, CacheState.PAUSED);
                changed = true;
              }
            }
          }
        }
      }
      else
      {
        int count = audio.playlist.size();
        changed = false;
        // Same walk with no service bound: states are left alone and only pins are reconsidered.
        for (int i = 0; (i < count) && (!isCancelled()); i++)
        {
          AudioItem playlistItem = audio.playlist.getItem(i);
          if (playlistItem != null)
          {
            String key = playlistItem.getUri();
            if ((audio.audioCacheService.contains(key)) && (audio.audioCacheService.getItem(key).isPinned()) && (!(connected && audio.isCached(key))))
            {
              audio.audioCacheService.setPinned(key, false);
              changed = true;
            }
          }
        }
      }
    }
    else
    {
      if (audio.playlist != null)
      {
        AudioCacheService service = audio.audioCacheService;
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
    // With no change, the adapter is not notified and the list is not redrawn.
    if ((!isCancelled()) && (changed))
    {
      BaseAdapter listAdapter = (BaseAdapter)audio.getListAdapter();
      if (listAdapter != null)
        listAdapter.notifyDataSetChanged();
    }
  }
}
