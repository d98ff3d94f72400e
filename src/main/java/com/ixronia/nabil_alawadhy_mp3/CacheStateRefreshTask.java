/*
 * Walks every item of audio.playlist off the UI thread, then refreshes the list adapter on the UI
 * thread if any cache entry changed. A pinned entry the cache service holds is unpinned unless
 * cache is true and the URI is cached. With an audio service, the loop also stops stale PLAYING or
 * STREAMING entries and downloads QUEUED ones while enabled is true. It also writes the current
 * item's status from the service. Without a service only the unpinning runs, and nothing runs
 * while the playlist or cache service is null.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cache entries of the playlist in line with the current playback.
final class CacheStateRefreshTask extends AsyncTask {
	
	Audio66782 audio;
	
	
	@Override
	protected final void onCancelled() {
		return;
	} // End onCancelled method
	
	
	@Override
	protected final Object doInBackground(final Object[] args) {
		boolean changed = false;
		
		if ((audio.playlist != null) && (audio.cacheService != null)) {
			final boolean cache = NetworkUtils.isConnected();
			final boolean enabled = NetworkUtils.isWifiConnected();
			String wifiIP;
			AudioItem current = null;
			boolean currentInPlaylist = false;
			
			if (audio.audioService != null) {
				// The service's current item counts only when both play this same playlist;
				// otherwise current is AudioItem.empty() and currentInPlaylist stays false, which
				// blocks the status writes below.
				currentInPlaylist = audio.playlist.isSamePlaylist(audio.audioService.getPlaylist());
				if (currentInPlaylist) { current = audio.audioService.getCurrentItem(); }
				else { current = AudioItem.empty(); }
			}
			
			if (audio.audioService != null) {
				final int playListSize = audio.playlist.size();
				
				for (int i=0; i<playListSize; i++) {
					// Checked on each item, so a cancel stops the walk between items; changes
					// already made stay made.
					if (isCancelled()) { break; }
					
					AudioItem item = audio.playlist.getItem(i);
					if (item != null) {
						wifiIP = item.getUri();
						boolean isCurrentItem = item.isSameItem(current);
						
						if (audio.cacheService.contains(wifiIP)) {
							CacheItem cacheItem = audio.cacheService.getItem(wifiIP);
							
							// Unpin entries that can no longer be kept
							if (cacheItem.isPinned()) {
								// A pinned entry keeps its pin only while cache
								// (NetworkUtils.isConnected) is true and the activity reports the
								// URI as cached.
								if (!(cache && audio.isCached(wifiIP))) {
									audio.cacheService.setPinned(wifiIP, false);
									changed = true;
								}
							}
							
							CacheState status = cacheItem.getState();
							
							// Only a QUEUED entry while enabled is true reaches the download
							// branch. A QUEUED entry with enabled false is left as is, while a
							// PLAYING entry that is not the current item becomes STOPPED.
							if (!enabled || (status != CacheState.QUEUED)) {
								if ((status == CacheState.PLAYING) || (status == CacheState.STREAMING)) {
									if (!currentInPlaylist || !isCurrentItem) {
										audio.cacheService.setStatus(wifiIP, CacheState.STOPPED);
										changed = true;
									}
								}
							} else {
								if (item.isDownloadable() && !item.getTrackType().isLiveStream()) {
									audio.cacheService.download(item.getUri(), false, false);
								}
							}
						}
						
						// Sits outside the contains check, so the current item's status is written
						// even before the cache service holds its URI; a service that is neither
						// playing nor paused leaves it unchanged.
						if (currentInPlaylist && isCurrentItem) {
							if (audio.audioService.isPlaying()) {
								if (audio.audioService.isStreaming()) {
									audio.cacheService.setStatus(wifiIP, CacheState.STREAMING);
									changed = true;
								} else {
									audio.cacheService.setStatus(wifiIP, CacheState.PLAYING);
									changed = true;
								}
							} else if (audio.audioService.isPaused()) {
								audio.cacheService.setStatus(wifiIP, CacheState.PAUSED);
								changed = true;
							}
						}
						
					}
				}
			} else {
				final int n = audio.playlist.size();
				for (int i=0; i<n; i++) {
					if (isCancelled()) { break; }
					
					AudioItem item = audio.playlist.getItem(i);
					if (item != null) {
						wifiIP = item.getUri();
						if (audio.cacheService.contains(wifiIP)) {
							CacheItem cacheItem = audio.cacheService.getItem(wifiIP);
							
							if (cacheItem.isPinned()) {
								if (!(cache && audio.isCached(wifiIP))) {
									audio.cacheService.setPinned(wifiIP, false);
									changed = true;
								}
							}
						}
					}
				}
			}
			
		}
		
		return new Boolean(changed);
	} // End doInBackground method
	
	
	@Override
	protected final void onPostExecute(final Object result) {
		final Boolean changed = (Boolean)result;
		
		// The adapter is redrawn only for a real change from a task that was not cancelled.
		if (!isCancelled() && changed) {
			final BaseAdapter listAdapter = (BaseAdapter)audio.getListAdapter();
			if (listAdapter != null) { listAdapter.notifyDataSetChanged(); }
		}
		
		return;
	} // End onPostExecute method
	
} // End class CacheStateRefreshTask
