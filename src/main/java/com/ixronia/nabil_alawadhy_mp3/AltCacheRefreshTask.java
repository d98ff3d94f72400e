/*
 * Matches the cache service's per-URL entries against the activity's playlist on a background
 * thread, then refreshes the list if anything changed. doInBackground walks each playlist item.
 * For items in the cache it may clear the pin, set stale PLAYING or STREAMING entries to STOPPED,
 * or send QUEUED entries to download. It also writes the state of the service's current item. With
 * no audio service bound, only the unpinning pass runs. The Boolean result passes to
 * onPostExecute, which calls notifyDataSetChanged on the list adapter.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class AltCacheRefreshTask extends AsyncTask<Object, Object, Object> {
    /**
     * Must be set before the task runs, because doInBackground reads it without a null check.
     */
    Audio66775 activity;

    @Override
    protected final Object doInBackground(Object[] objArr) {
        // Set on any pin or state change, so the adapter is refreshed only when something changed.
        boolean updateUi = false;
        if (this.activity.playlist != null && this.activity.audioCacheService != null) {
            // Both flags come from network checks. If isConnected is false, every pinned entry is
            // unpinned. If isWifiConnected is false, the QUEUED download branch below is never
            // taken.
            boolean unpinAfterPlay = NetworkUtils.isConnected();
            boolean cancelQueued = NetworkUtils.isWifiConnected();
            if (this.activity.audioService != null) {
                // An item can count as active only when the service holds this same playlist;
                // otherwise every item is compared against AudioItem.empty().
                boolean currentPlaylistIsActive = this.activity.playlist.isSamePlaylist(this.activity.audioService.getPlaylist());
                AudioItem audioItem = currentPlaylistIsActive ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
                int size = this.activity.playlist.size();
                // isCancelled is checked before each item, so cancel stops the walk between items;
                // a null item is skipped.
                for (int i = 0; i < size && !isCancelled(); i++) {
                    AudioItem audioItem2 = this.activity.playlist.getItem(i);
                    if (audioItem2 != null) {
                        String url = audioItem2.getUri();
                        boolean itemIsActive = audioItem2.isSameItem(audioItem);
                        if (this.activity.audioCacheService.contains(url)) {
                            CacheItem cacheItem = this.activity.audioCacheService.getItem(url);
                            // Example: a pinned entry while connected keeps its pin only if
                            // isCached(url) is true; when not connected it is always unpinned.
                            if (cacheItem.isPinned() && (!unpinAfterPlay || !this.activity.isCached(url))) {
                                this.activity.audioCacheService.setPinned(url, false);
                                updateUi = true;
                            }
                            CacheState cacheState = cacheItem.getState();
                            // Unless Wi-Fi is up and the entry is QUEUED, a PLAYING or STREAMING
                            // entry becomes STOPPED when it is not the service's current item in
                            // this playlist.
                            if (!cancelQueued || cacheState != CacheState.QUEUED) {
                                if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (!currentPlaylistIsActive || !itemIsActive)) {
                                    this.activity.audioCacheService.setStatus(url, CacheState.STOPPED);
                                    updateUi = true;
                                }
                            } else if (audioItem2.isDownloadable() && !audioItem2.getTrackType().isLiveStream()) {
                                this.activity.audioCacheService.download(audioItem2.getUri(), false, false);
                            }
                        }
                        // Runs even for URLs not in the cache. The active item becomes STREAMING
                        // or PLAYING while playing, PAUSED when paused, and is left unchanged
                        // otherwise.
                        if (currentPlaylistIsActive && itemIsActive) {
                            if (this.activity.audioService.isPlaying()) {
                                if (this.activity.audioService.isStreaming()) {
                                    this.activity.audioCacheService.setStatus(url, CacheState.STREAMING);
                                    updateUi = true;
                                } else {
                                    this.activity.audioCacheService.setStatus(url, CacheState.PLAYING);
                                    updateUi = true;
                                }
                            } else if (this.activity.audioService.isPaused()) {
                                this.activity.audioCacheService.setStatus(url, CacheState.PAUSED);
                                updateUi = true;
                            }
                        }
                    }
                }
            } else {
                // No audio service: only the pin rule above is applied, with no state changes.
                int size2 = this.activity.playlist.size();
                for (int i = 0; i < size2 && !isCancelled(); i++) {
                    AudioItem audioItem2 = this.activity.playlist.getItem(i);
                    if (audioItem2 != null) {
                        String url = audioItem2.getUri();
                        if (this.activity.audioCacheService.contains(url)) {
                            CacheItem cacheItem = this.activity.audioCacheService.getItem(url);
                            if (cacheItem.isPinned() && (!unpinAfterPlay || !this.activity.isCached(url))) {
                                this.activity.audioCacheService.setPinned(url, false);
                                updateUi = true;
                            }
                        }
                    }
                }
            }
        }
        return new Boolean(updateUi);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object obj) {
        Boolean updateUi = (Boolean) obj;
        // A cancelled task never touches the list, even if its background pass changed entries.
        if (!isCancelled() && updateUi) {
            BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
