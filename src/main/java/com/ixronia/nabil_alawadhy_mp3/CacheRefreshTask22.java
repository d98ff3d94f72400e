package com.ixronia.nabil_alawadhy_mp3;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Brings cache pin and play states in line with the playlist and the player, off the UI thread.
 */
final class CacheRefreshTask22 extends AsyncTask<Object, Object, Object> {
    Audio66774 activity;

    @Override
    protected final Object doInBackground(Object[] objArr) {
        boolean updateUi = false;
        if (this.activity.playlist != null && this.activity.cacheService != null) {
            // Settings are read once so every item in one pass uses the same values.
            boolean unpinAfterPlay = AppSettings.unpinAfterPlay();
            boolean cancelQueued = AppSettings.cancelQueued();
            if (this.activity.audioService != null) {
                // Only when this playlist is the one the service plays can any of its items be the
                // current one; otherwise an empty item matches nothing.
                boolean currentPlaylistIsActive = this.activity.playlist.matches(this.activity.audioService.getPlaylist());
                AudioItem audioItem = currentPlaylistIsActive ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
                int size = this.activity.playlist.size();
                // Checks for cancellation on each item so a cancelled pass stops early.
                for (int i = 0; i < size && !isCancelled(); i++) {
                    AudioItem audioItem2 = this.activity.playlist.get(i);
                    if (audioItem2 != null) {
                        String url = audioItem2.getUrl();
                        boolean itemIsActive = audioItem2.sameAs(audioItem);
                        if (this.activity.cacheService.contains(url)) {
                            CacheItem cacheItem = this.activity.cacheService.get(url);
                            // A pinned entry is unpinned unless unpin-after-play is on and the
                            // entry must still be kept.
                            if (cacheItem.isPinned() && (!unpinAfterPlay || !this.activity.shouldKeepCached(url))) {
                                this.activity.cacheService.setPinned(url, false);
                                updateUi = true;
                            }
                            CacheState cacheState = cacheItem.getState();
                            // With cancel-queued on, a queued entry that is not yet complete is
                            // taken off the queue instead of having its state checked.
                            if (!cancelQueued || cacheState != CacheState.QUEUED) {
                                // Entries still marked playing or streaming that are not the
                                // current item are set back to stopped.
                                if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (!currentPlaylistIsActive || !itemIsActive)) {
                                    this.activity.cacheService.setState(url, CacheState.STOPPED);
                                    updateUi = true;
                                }
                            } else if (audioItem2.isCacheable() && !audioItem2.getCacheEntry().isComplete()) {
                                this.activity.cacheService.dequeue(audioItem2.getUrl(), false, false);
                            }
                        }
                        // The current item gets streaming, playing or paused from the live service
                        // state, even if it was not in the cache before.
                        if (currentPlaylistIsActive && itemIsActive) {
                            if (this.activity.audioService.isPlaying()) {
                                if (this.activity.audioService.isStreaming()) {
                                    this.activity.cacheService.setState(url, CacheState.STREAMING);
                                    updateUi = true;
                                } else {
                                    this.activity.cacheService.setState(url, CacheState.PLAYING);
                                    updateUi = true;
                                }
                            } else if (this.activity.audioService.isPaused()) {
                                this.activity.cacheService.setState(url, CacheState.PAUSED);
                                updateUi = true;
                            }
                        }
                    }
                }
            } else {
                // Without a service, only pins can be reconciled because play states are unknown.
                int size2 = this.activity.playlist.size();
                for (int i = 0; i < size2 && !isCancelled(); i++) {
                    AudioItem audioItem2 = this.activity.playlist.get(i);
                    if (audioItem2 != null) {
                        String url = audioItem2.getUrl();
                        if (this.activity.cacheService.contains(url)) {
                            CacheItem cacheItem = this.activity.cacheService.get(url);
                            if (cacheItem.isPinned() && (!unpinAfterPlay || !this.activity.shouldKeepCached(url))) {
                                this.activity.cacheService.setPinned(url, false);
                                updateUi = true;
                            }
                        }
                    }
                }
            }
        }
        // The result says whether anything changed, so the list is redrawn only when needed.
        return new Boolean(updateUi);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object obj) {
        Boolean updateUi = (Boolean) obj;
        // Skips the redraw if the task was cancelled or nothing changed.
        if (!isCancelled() && updateUi) {
            BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
