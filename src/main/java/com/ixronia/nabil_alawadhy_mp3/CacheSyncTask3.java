package com.ixronia.nabil_alawadhy_mp3;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * AsyncTask that synchronizes playlist cache state with the current playback state.
 * Scans all playlist items to manage QUEUED auto-downloads, STREAMING/PLAYING transitions,
 * and PAUSED/STOPPED state updates. Notifies the list adapter when UI refresh is needed.
 */
final class CacheSyncTask3 extends AsyncTask<Object, Void, Object> {
	
    /**
     * Set by the caller before execute(); every callback reads it without a null check, so running
     * the task without it throws.
     */
    Audio66788 activity;

    @Override
    protected final void onPostExecute(Object param) {
        // The result is always the Boolean built at the end of doInBackground, so the cast and the
        // unboxing cannot see null.
        final Boolean listRefreshNeeded = (Boolean) param;
        if (!isCancelled() && listRefreshNeeded) {
            // The list adapter may be absent while the activity is being set up, so the refresh is
            // skipped rather than failing.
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
			final boolean cacheOnListenEnabled = NetworkUtils.isConnected();
			final boolean autoDownloadEnabled = NetworkUtils.isWifiConnected();
			
			if (activity.audioService != null) {
				// Playback state is only mirrored when the service is playing this same playlist;
				// otherwise currentItem is the empty item and no entry counts as active.
				final boolean currentInPlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
				final AudioItem currentItem = (currentInPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty());
				
				final int playlistCount = activity.playlist.size();
				// The count is read once, so entries added during the scan are not visited; a
				// cancel stops the scan between items.
				for (int pItem = 0; pItem < playlistCount && !isCancelled(); pItem++) {
					final AudioItem curItem = activity.playlist.getItem(pItem);
					if (curItem != null) {
						String curItemCacheId = curItem.getUri();
						
						boolean curItemIsActive = curItem.isSameItem(currentItem);
						
						if (activity.cacheService.contains(curItemCacheId)) {
							final CacheItem curItemCache = activity.cacheService.getItem(curItemCacheId);
							// An item in use keeps its cached flag only while cache-on-listen is
							// enabled; every other cached item is cleared.
							if (curItemCache.isPinned() && !(cacheOnListenEnabled && activity.isCached(curItemCacheId))) {
								activity.cacheService.setPinned(curItemCacheId, false);
								listRefreshNeeded = true;
							}
							// The state was read before setCached, so this switch acts on the
							// state as it was at the start of this item.
							final CacheState curItemCacheState = curItemCache.getState();
							if (autoDownloadEnabled && curItemCacheState == CacheState.QUEUED) {
								// Local items and items that cannot be downloaded stay QUEUED;
								// only remote downloadable ones are started.
								if (curItem.isDownloadable() && !curItem.getTrackType().isLiveStream()) {
									// Start the download of a queued item
									activity.cacheService.download(curItem.getUri(), false, false);
								}
							} else if (curItemCacheState == CacheState.PLAYING || curItemCacheState == CacheState.STREAMING) {
								// A PLAYING or STREAMING mark on anything but the active item is
								// stale and is reset to STOPPED.
								if (!currentInPlaylist || !curItemIsActive) {
									activity.cacheService.setStatus(curItemCacheId, CacheState.STOPPED);
									listRefreshNeeded = true;
								}
							}
						}
							
						// synchronize current playing item state to cache service
						if (currentInPlaylist && curItemIsActive) {
							if (activity.audioService.isPlaying()) {
								if (activity.audioService.isStreaming()) {
									activity.cacheService.setStatus(curItemCacheId, CacheState.STREAMING);
									listRefreshNeeded = true;
								} else {
									activity.cacheService.setStatus(curItemCacheId, CacheState.PLAYING);
									listRefreshNeeded = true;
								}
							} else if (activity.audioService.isPaused()) {
								activity.cacheService.setStatus(curItemCacheId, CacheState.PAUSED);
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
					final AudioItem curItem = activity.playlist.getItem(pItem);
					if (curItem != null) {
						String curItemCacheId = curItem.getUri();
						if (activity.cacheService.contains(curItemCacheId)
								&& activity.cacheService.getItem(curItemCacheId).isPinned()
								&& !(cacheOnListenEnabled && activity.isCached(curItemCacheId))) {
							activity.cacheService.setPinned(curItemCacheId, false);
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
			
		// The Boolean tells onPostExecute whether the adapter must be told its data changed.
		return (new Boolean(listRefreshNeeded));
	}
}
