package com.ixronia.nabil_alawadhy_mp3;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background task that syncs the cache state of the playlist items with the
 * current playback state.
 * 
 */
final class CacheRefreshTaskB extends AsyncTask<Object, Void, Boolean> {
	/**
	 * Set before execute; this is the same reconciliation as CacheRefreshTask, for Audio66412.
	 */
	Audio66412 owner;

	@Override
	protected Boolean doInBackground(Object... context) {
		/*
		 * If we have no playlist or no cache service we do nothing
		 */
		if ((owner.playlist == null) || (owner.audioCacheService == null)) {
			// No playlist or no cache service means there is nothing to reconcile.
			return new Boolean(false);
		}
		// Loop through the playlist items one-by-one - check cache status, if
		// different set correct status
		//
		boolean cacheOnWifiOnly = NetworkUtils.isConnected();
		// The flags are read once per pass, so all items see the same network state.
		boolean keepCache = NetworkUtils.isWifiConnected();

		boolean needsUpdate = false;
		if (owner.audioService != null) {
			// determine if we are playing current playlist
			boolean playing = owner.playlist
					.isSamePlaylist(owner.audioService.getPlaylist());

			// If we are playing current playlist determine current track
			AudioItem currentTrack = playing ? owner.audioService.getCurrentItem()
					: AudioItem.empty();

			// This pass runs with a playback service present: it handles pins, queued downloads
			// and play state.
			int counter = 0;
			int totalItemCount = owner.playlist.size();

			// walk through entire list and update cached downloads
			//
			while (counter < totalItemCount && !isCancelled()) {
				AudioItem current = owner.playlist.getItem(counter);
				if (current != null) {
					final String currentPath = current.getUri();

					boolean currentIsTrack = current.isSameItem(currentTrack);

					if (owner.audioCacheService.contains(currentPath)) {
						CacheItem currentCacheItem = owner.audioCacheService
								.getItem(currentPath);

						if (currentCacheItem.isPinned()) {
							boolean unpin = true;
							// On Wi-Fi an in-use item keeps its pin; otherwise it is unpinned.
							if (cacheOnWifiOnly && owner.isCached(currentPath)) {
								unpin = false;
							}

							if (unpin) {
								owner.audioCacheService.setPinned(currentPath, false);
								needsUpdate = true;
							}
						}

						CacheState currentState = currentCacheItem.getState();

						// A QUEUED item is downloaded again when keepCache is set and its download
						// is not complete. The stale-state reset is then skipped.
						if (keepCache && currentState == CacheState.QUEUED) {
							if (current.isDownloadable()
									&& (!current.getTrackType().isLiveStream())) {
								owner.audioCacheService.download(current.getUri(), false, false);
							}
						} else {
							// An item that is no longer the current track is stopped
							if ((currentState == CacheState.PLAYING) || (currentState == CacheState.STREAMING)) {
								// PLAYING or STREAMING goes to STOPPED unless this item is the
								// current track of the playlist being played.
								if (!playing || (!currentIsTrack)) {
									owner.audioCacheService.setStatus(currentPath, CacheState.STOPPED);
									needsUpdate = true;
								}
							}
						}

					}
					// This runs even for uncached paths, and it overrides the status handled
					// above.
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
			// Without a playback service only pins are handled.
			int counter = 0;
			int totalItemCount = owner.playlist.size();

			// walk through entire list and unpin cached items
			//
			while (counter < totalItemCount && !isCancelled()) {
				AudioItem current = owner.playlist.getItem(counter);
				if (current != null) {
					final String currentPath = current.getUri();

					if (owner.audioCacheService.contains(currentPath)) {
						CacheItem currentCacheItem = owner.audioCacheService.getItem(currentPath);
						if (currentCacheItem.isPinned()) {
							boolean unpin = true;
							if (cacheOnWifiOnly && owner.isCached(currentPath)) {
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
		return new Boolean(needsUpdate);
	}

	@Override
	protected void onPostExecute(Boolean update) {
		// A cancelled run skips the adapter refresh.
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
