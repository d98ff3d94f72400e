package com.ixronia.nabil_alawadhy_mp3;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background task that syncs the cache state of the playlist items with the
 * current playback state.
 * 
 */
final class CacheRefreshTask extends AsyncTask<Object, Void, Boolean> {
	/**
	 * Set before execute; every step below reads the playlist and both services through this
	 * reference.
	 */
	Audio66301 owner;

	@Override
	protected Boolean doInBackground(Object... callContext) {
		/*
		 * If we have no playlist or no cache service we do nothing
		 */
		if ((owner.playlist == null) || (owner.audioCacheService == null)) {
			// No playlist or no cache service means there is nothing to reconcile, so the adapter
			// is left as it is.
			return new Boolean(false);
		}
		// Loop through the playlist items one-by-one - check cache status, if
		// different set correct status
		//
		boolean cacheOnWifiOnly = NetworkUtils.isWifiConnected();
		// Both network flags are read once, so every item in one pass sees the same network state.
		boolean keepCache = NetworkUtils.shouldKeepCache();

		boolean needsUpdate = false;
		if (owner.audioService != null) {
			// determine if we are playing current playlist
			boolean playing = owner.playlist
					.isSamePlaylist(owner.audioService.getPlaylist());

			// If we are playing current playlist determine current track
			AudioItem currentTrack = playing ? owner.audioService.getCurrentItem()
					: AudioItem.createEmpty();

			// This pass runs only with a playback service: it unpins, resumes queued downloads,
			// and sets play states.
			int counter = 0;
			int totalItemCount = owner.playlist.size();

			// walk through entire list and update cached downloads
			//
			while (counter < totalItemCount && !isCancelled()) {
				// Null slots are skipped, but the counter still advances.
				AudioItem current = owner.playlist.getItem(counter);
				if (current != null) {
					final String currentPath = current.getPath();

					boolean currentIsTrack = current.isSameAs(currentTrack);

					if (owner.audioCacheService.contains(currentPath)) {
						CacheItem currentCacheItem = owner.audioCacheService
								.getItem(currentPath);

						if (currentCacheItem.isPinned()) {
							boolean unpin = true;
							// On Wi-Fi a pinned item still in use keeps its pin; in every other
							// case it is unpinned.
							if (cacheOnWifiOnly && owner.isItemInUse(currentPath)) {
								unpin = false;
							}

							if (unpin) {
								owner.audioCacheService.setPinned(currentPath, false);
								needsUpdate = true;
							}
						}

						CacheState currentState = currentCacheItem.getStatus();

						// With keepCache set, a QUEUED item is downloaded again unless its
						// download is already complete. The state reset in the else branch is then
						// skipped.
						if (keepCache && currentState == CacheState.QUEUED) {
							if (current.isCacheable()
									&& (!current.getDownloadInfo().isComplete())) {
								owner.audioCacheService.download(current.getPath(), false, false);
							}
						} else {
							// An item that is no longer the current track is stopped
							if ((currentState == CacheState.PLAYING) || (currentState == CacheState.STREAMING)) {
								// Stale PLAYING or STREAMING marks are cleared when this playlist
								// is not the one playing, or this item is not the current track.
								if (!playing || (!currentIsTrack)) {
									owner.audioCacheService.setStatus(currentPath, CacheState.STOPPED);
									needsUpdate = true;
								}
							}
						}

					}
					// This runs even for items the cache does not contain. It overwrites the
					// status just read, so the live state of the current track wins.
					if (playing && currentIsTrack) {
						if (owner.audioService.isPlaying()) {
							if (owner.audioService.isStreaming()) {
								owner.audioCacheService.setStatus(currentPath, CacheState.STREAMING);
								needsUpdate = true;
							} else {
								owner.audioCacheService.setStatus(currentPath, CacheState.PLAYING);
								needsUpdate = true;
							}
						} else if (owner.audioService.isPaused()) {
							owner.audioCacheService.setStatus(currentPath, CacheState.PAUSED);
							needsUpdate = true;
						}
					}
				}
				counter++;
			}
		} else {
			// Without a playback service no item can be current, so this pass only handles pins.
			int counter = 0;
			int totalItemCount = owner.playlist.size();

			// walk through entire list and unpin cached items
			//
			while (counter < totalItemCount && !isCancelled()) {
				AudioItem current = owner.playlist.getItem(counter);
				if (current != null) {
					final String currentPath = current.getPath();

					if (owner.audioCacheService.contains(currentPath)) {
						CacheItem currentCacheItem = owner.audioCacheService.getItem(currentPath);
						if (currentCacheItem.isPinned()) {
							boolean unpin = true;
							if (cacheOnWifiOnly && owner.isItemInUse(currentPath)) {
								unpin = false;
							}

							if (unpin) {
								owner.audioCacheService.setPinned(currentPath, false);
								needsUpdate = true;
							}

						}
					}
				}
				counter++;
			}

		}
		// True when any pin or status changed, which tells onPostExecute to refresh the list.
		return new Boolean(needsUpdate);
	}

	@Override
	protected void onPostExecute(Boolean update) {
		// A cancelled run does not touch the adapter, even if it changed cache entries before
		// stopping.
		if (!isCancelled() && update.booleanValue()) {
			// Update Adapter
			BaseAdapter adapter = (BaseAdapter) owner.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void onCancelled() {

	}

}
