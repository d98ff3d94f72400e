package com.ixronia.nabil_alawadhy_mp3;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * AsyncTask that synchronizes playlist cache state with the current playback state.
 * Scans all playlist items to manage QUEUED auto-downloads, STREAMING/PLAYING transitions,
 * and PAUSED/STOPPED state updates. Notifies the list adapter when UI refresh is needed.
 */
final class CacheSyncTaskAlt extends AsyncTask<Object, Void, Object> {
	
    /**
     * Set by the caller before execute(); every callback reads it without a null check.
     */
    Audio66790 activity;

    @Override
    protected final void onPostExecute(Object param) {
        final Boolean listRefreshNeeded = (Boolean) param;
        if (!isCancelled() && listRefreshNeeded) {
            final BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
	@Override
	protected final void onCancelled() {
	}
	@Override
	protected final Object doInBackground(final Object[] params) {
		boolean listRefreshNeeded = false;
		if (activity.playlist != null && activity.cacheService != null) {
			// Determine per-item cache action using current cache setting snapshots.
			final boolean cacheOnListenEnabled = AppSettings.isCacheOnListenEnabled();
			final boolean autoDownloadEnabled = AppSettings.isAutoDownloadEnabled();
			
			if (activity.audioService != null) {
				// Playback state is only mirrored when the service is playing this same playlist;
				// otherwise no entry counts as active.
				final boolean currentInPlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
				final AudioItem currentItem = (currentInPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty());
				
				final int playlistCount = activity.playlist.size();
				// The count is read once; a cancel stops the scan between items.
				for (int pItem = 0; pItem < playlistCount && !isCancelled(); pItem++) {
					final AudioItem curItem = activity.playlist.get(pItem);
					if (curItem != null) {
						String curItemCacheId = curItem.getCacheKey();
						
						boolean curItemIsActive = curItem.isSameItem(currentItem);
						
						if (activity.cacheService.contains(curItemCacheId)) {
							final CacheItem curItemCache = activity.cacheService.get(curItemCacheId);
							// An item in use keeps its cached flag only while cache-on-listen is
							// enabled; every other cached item is cleared.
							if (curItemCache.isCached() && !(cacheOnListenEnabled && Audio66790.isItemInUse(activity, curItemCacheId))) {
								activity.cacheService.setCached(curItemCacheId, false);
								listRefreshNeeded = true;
							}
							final CacheState curItemCacheState = curItemCache.getState();
							if (autoDownloadEnabled && curItemCacheState == CacheState.QUEUED) {
								// Local items and items that cannot be downloaded stay QUEUED.
								if (curItem.isDownloadable() && !curItem.getLocation().isLocal()) {
									// Start the download of a queued item
									activity.cacheService.download(curItem.getCacheKey(), false, false);
								}
							} else if (curItemCacheState == CacheState.PLAYING || curItemCacheState == CacheState.STREAMING) {
								// A PLAYING or STREAMING mark on anything but the active item is
								// stale and is reset to STOPPED.
								if (!currentInPlaylist || !curItemIsActive) {
									activity.cacheService.setState(curItemCacheId, CacheState.STOPPED);
									listRefreshNeeded = true;
								}
							}
						}
							
						// synchronize current playing item state to cache service
						if (currentInPlaylist && curItemIsActive) {
							if (activity.audioService.isPlaying()) {
								if (activity.audioService.isStreaming()) {
									activity.cacheService.setState(curItemCacheId, CacheState.STREAMING);
									listRefreshNeeded = true;
								} else {
									activity.cacheService.setState(curItemCacheId, CacheState.PLAYING);
									listRefreshNeeded = true;
								}
							} else if (activity.audioService.isPaused()) {
								activity.cacheService.setState(curItemCacheId, CacheState.PAUSED);
								listRefreshNeeded = true;
							}
						}
					}
				}
			} else {
				// No audio service is attached, so only clear the cached flag of items
				// that are not in use.
				final int playlistCount = activity.playlist.size();
				for (int pItem = 0; pItem < playlistCount && !isCancelled(); pItem++) {
					final AudioItem curItem = activity.playlist.get(pItem);
					if (curItem != null) {
						String curItemCacheId = curItem.getCacheKey();
						if (activity.cacheService.contains(curItemCacheId)
								&& activity.cacheService.get(curItemCacheId).isCached()
								&& !(cacheOnListenEnabled && Audio66790.isItemInUse(activity, curItemCacheId))) {
							activity.cacheService.setCached(curItemCacheId, false);
							listRefreshNeeded = true;
						}
					}
				}
			}
		} else {
			// Nothing to synchronize without a playlist or a cache service.
			if (activity.playlist == null) {
			} else if (activity.cacheService == null) {
			}
		}
			
		// The Boolean tells onPostExecute whether the adapter needs a refresh.
		return (new Boolean(listRefreshNeeded));
	}
}
