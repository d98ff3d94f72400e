package com.ixronia.nabil_alawadhy_mp3;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that brings the cache service's pin and play status into line with the playlist
 * and the playback service. The result reports whether anything changed.
 */
final class CacheSyncTask extends AsyncTask<Object, Object, Object> {

	Audio66778 activity;

	@Override
	protected final Object doInBackground(Object[] params) {
		boolean update = false;

		// With no playlist or no cache service, nothing is synced and the result is false.
		if (activity.playlist != null && activity.audioCacheService != null) {
			final boolean streaming = NetworkUtils.isStreamingAvailable();
			final boolean autoDl = NetworkUtils.isAutoDownloadEnabled();

			// The cache status is derived from the playback service only while it is bound;
			// otherwise only pins are cleared.
			if (activity.audioService != null) {
				// When the service is running, the local copy of the
				// playlist may be different from its. In that case, the
				// service's copy is used for obtaining the real status for
				// each item in the list.

				final boolean compatible = activity.playlist.isCompatibleWith(activity.audioService.getPlaylist());

				AudioItem audioItem;
				if (compatible) {
					// The current track is matched only when both lists are compatible; otherwise
					// the empty item matches nothing.
					audioItem = activity.audioService.getCurrentItem();
				} else {
					// The playlists differ, so the service's current track
					// does not apply to this list.
					audioItem = AudioItem.empty();
				}

				// Loop through all items in the list to sync them with the
				// cache service.

				final int itemCount = activity.playlist.size();

				for (int i = 0; i < itemCount; ++i) {
					// Check if the async. task has been cancelled.
					if (isCancelled()) {
						// Cancellation is checked once per item, so a long list can stop partway
						// through.
						break;
					}

					AudioItem item = activity.playlist.get(i);
					if (item != null) {
						final String cacheKey = item.getCacheKey();
						final boolean trackMatch = item.isSameTrack(audioItem);

						// Check if this item is managed by the cache service.
						if (activity.audioCacheService.contains(cacheKey)) {
							final CacheItem cacheItem = activity.audioCacheService.getItem(cacheKey);

							// A pin is released unless streaming is available and the track is
							// still in use.
							if (cacheItem.isPinned()
									&& (!(streaming && activity.isTrackInUse(cacheKey)))) {
								// This item is no longer in use.
								activity.audioCacheService.setPinned(cacheKey, false);
								update = true;
							}

							final CacheState state = cacheItem.getStatus();

							// A queued item is downloaded only when auto-download is on, the item
							// needs it and no local file exists.
							if (autoDl && state == CacheState.QUEUED) {
								if (item.needsDownload()
										&& item.getFile().exists() == false) {
									activity.audioCacheService.download(item.getCacheKey(),
											false, false);
								}
							} else if (state == CacheState.PLAYING
									|| state == CacheState.STREAMING) {
								// The item is marked as playing, but
								// it's not the audio service's current track:
								if (!compatible || !trackMatch) {
									// A stale playing or streaming status is reset to stopped so
									// only one track shows as active.
									activity.audioCacheService
											.setStatus(cacheKey, CacheState.STOPPED);
									update = true;
								}
							}
						}

						// Handle the service's current track:
						if (compatible && trackMatch) {
							if (activity.audioService.isPlaying()) {
								if (activity.audioService.isStreaming()) {
									activity.audioCacheService.setStatus(cacheKey,
											CacheState.STREAMING);
									update = true;
								} else {
									activity.audioCacheService
											.setStatus(cacheKey, CacheState.PLAYING);
									update = true;
								}
							} else if (activity.audioService.isPaused()) {
								activity.audioCacheService.setStatus(cacheKey,
										CacheState.PAUSED);
								update = true;
							}
						}
					}
				}
			} else {
				// When the service isn't running, only the pinned state of
				// the cached items is synced.

				final int itemCount = activity.playlist.size();

				for (int i = 0; i < itemCount; ++i) {
					// Check if the async. task has been cancelled.
					if (isCancelled()) {
						break;
					}

					AudioItem item = activity.playlist.get(i);
					if (item != null) {
						final String cacheKey = item.getCacheKey();

						// Check if this item is managed by the cache service.
						if (activity.audioCacheService.contains(cacheKey)) {
							final CacheItem cacheItem = activity.audioCacheService.getItem(cacheKey);

							if (cacheItem.isPinned()
									&& (!(streaming && activity.isTrackInUse(cacheKey)))) {
								// This item is no longer in use.
								activity.audioCacheService.setPinned(cacheKey, false);
								update = true;
							}
						}
					}
				}
			}
		}

		// A boxed flag is returned because the task's result type is Object.
		return new Boolean(update);
	}

	@Override
	protected final void onCancelled() {
	}

	@Override
	protected final void onPostExecute(Object result) {
		final Boolean update = (Boolean) result;
		// A cancelled task never refreshes the list, even if it changed items.
		if (isCancelled() == false) {
			if (update) {
				// The list adapter is assumed to be a BaseAdapter.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

}
