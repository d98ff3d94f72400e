/*
 * Reconciles the playlist's cache entries with network state and the player in the background and
 * returns whether anything was changed. doInBackground reads the activity's playlist, cacheService
 * and audioService, looping over the playlist by index. onPostExecute then refreshes the list
 * adapter on the UI thread when the result is true. The activity field is not set by the
 * constructor and has to be assigned before the task executes.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTaskV2
        extends AsyncTask {
    Audio66785 activity;

    CacheRefreshTaskV2() {
    }

    // Brings the cache entries' pin and play states in line with the playlist and the player.
    protected final Object doInBackground(Object ... params) {
        // A null playlist or cache service skips all work and yields false.
        boolean missing = this.activity.playlist == null || this.activity.cacheService == null;
        boolean changed = false;
        if (!missing) {
            boolean connected = NetworkUtils.isConnected();
            // Downloads of queued entries are gated on NetworkUtils.isWifiConnected(), while pins
            // depend on NetworkUtils.isConnected().
            boolean downloadAllowed = NetworkUtils.isWifiConnected();
            if (this.activity.audioService != null) {
                boolean isCurrentPlaylist = this.activity.playlist.isSamePlaylist(this.activity.audioService.getPlaylist());
                // If the player holds another playlist, AudioItem.empty() becomes the current
                // item, and isCurrentPlaylist being false already keeps every item out of the
                // player-state updates.
                AudioItem currentItem = isCurrentPlaylist ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
                int count = this.activity.playlist.size();
                changed = false;
                for (int i = 0; i < count; ++i) {
                    boolean keepPinned;
                    // Checked before every item; a cancel stops the loop, and the changes made so
                    // far are still reported.
                    if (this.isCancelled()) break;
                    AudioItem item = this.activity.playlist.getItem(i);
                    if (item == null) continue;
                    String url = item.getUri();
                    boolean isCurrent = item.isSameItem(currentItem);
                    if (this.activity.cacheService.contains(url)) {
                        CacheItem cacheItem = this.activity.cacheService.getItem(url);
                        // Pins survive only while connected and the track stays cached.
                        if (cacheItem.isPinned() && !(keepPinned = connected && this.activity.isTrackCached(url))) {
                            this.activity.cacheService.setPinned(url, false);
                            changed = true;
                        }
                        CacheState cacheState = cacheItem.getState();
                        // Only a QUEUED entry of a downloadable, non-live item starts a download,
                        // and doing so does not set changed.
                        if (downloadAllowed && cacheState == CacheState.QUEUED) {
                            if (item.isDownloadable() && !item.getTrackType().isLiveStream()) {
                                this.activity.cacheService.download(item.getUri(), false, false);
                            }
                        } else if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) {
                            // A PLAYING or STREAMING mark on any item other than the player's
                            // current one is turned into STOPPED.
                            if (!isCurrentPlaylist || !isCurrent) {
                                this.activity.cacheService.setStatus(url, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                    }
                    // The current item's entry mirrors the player: streaming takes precedence over
                    // playing, then paused; a player that is neither leaves the entry untouched.
                    if (!isCurrentPlaylist || !isCurrent) continue;
                    if (this.activity.audioService.isPlaying()) {
                        if (this.activity.audioService.isStreaming()) {
                            this.activity.cacheService.setStatus(url, CacheState.STREAMING);
                            changed = true;
                            continue;
                        }
                        this.activity.cacheService.setStatus(url, CacheState.PLAYING);
                        changed = true;
                        continue;
                    }
                    if (!this.activity.audioService.isPaused()) continue;
                    this.activity.cacheService.setStatus(url, CacheState.PAUSED);
                    changed = true;
                }
            } else {
                // With no player bound, only the pin rule applies.
                int count = this.activity.playlist.size();
                changed = false;
                for (int i = 0; i < count && !this.isCancelled(); ++i) {
                    AudioItem audioItem = this.activity.playlist.getItem(i);
                    if (audioItem == null) continue;
                    String url = audioItem.getUri();
                    if (!this.activity.cacheService.contains(url) || !this.activity.cacheService.getItem(url).isPinned() || connected && this.activity.isTrackCached(url)) continue;
                    this.activity.cacheService.setPinned(url, false);
                    changed = true;
                }
            }
        }
        return new Boolean(changed);
    }

    protected final void onCancelled() {
    }

    /**
     * Cancelled or unchanged results leave the list as it is; a missing adapter is skipped.
     */
    protected final void onPostExecute(Object object) {
        Boolean changed = (Boolean) object;
        if (!this.isCancelled() && changed.booleanValue()) {
            BaseAdapter listAdapter = (BaseAdapter) this.activity.getListAdapter();
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    }
}
