/*
 * Reconciles cache entries for the activity's playlist off the main thread and reports whether any
 * entry changed, so the list is redrawn only then. doInBackground reads the activity's playlist,
 * cacheService and audioService fields and walks the playlist by index. onPostExecute then runs on
 * the UI thread and calls notifyDataSetChanged on the list adapter. The constructor leaves the
 * activity field null, so it must be assigned before execute.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask3
extends AsyncTask {
    Audio66783 activity;

    CacheRefreshTask3() {
    }

    // Brings the cache entries' pin and play states in line with the playlist and the player.
    protected final Object doInBackground(Object ... params) {
        // With no playlist or no cache service there is nothing to reconcile, and the task returns
        // false.
        boolean missing = this.activity.playlist == null || this.activity.cacheService == null;
        boolean changed = false;
        if (!missing) {
            boolean connected = NetworkUtils.isConnected();
            boolean downloadAllowed = NetworkUtils.isDownloadAllowed();
            if (this.activity.audioService != null) {
                boolean isCurrentPlaylist = this.activity.playlist.isSameAs(this.activity.audioService.getPlaylist());
                // When the player holds a different playlist, AudioItem.empty() is used as the
                // current item, and isCurrentPlaylist being false already keeps every item out of
                // the player-state updates below.
                AudioItem currentItem = isCurrentPlaylist ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
                int count = this.activity.playlist.size();
                changed = false;
                for (int i = 0; i < count; ++i) {
                    boolean keepPinned;
                    // Cancellation is checked before each item, so a cancelled task still returns
                    // the changes made so far.
                    if (this.isCancelled()) break;
                    AudioItem item = this.activity.playlist.get(i);
                    if (item == null) continue;
                    String url = item.getUrl();
                    boolean isCurrent = item.matches(currentItem);
                    if (this.activity.cacheService.contains(url)) {
                        CacheItem cacheItem = this.activity.cacheService.getItem(url);
                        // A pinned entry keeps its pin only when connected and
                        // Audio66783.access$3300 returns true for its URL; otherwise the pin is
                        // cleared and the change recorded.
                        if (cacheItem.isPinned() && !(keepPinned = connected && Audio66783.access$3300(this.activity, url))) {
                            this.activity.cacheService.setPinned(url, false);
                            changed = true;
                        }
                        CacheState cacheState = cacheItem.getState();
                        // A QUEUED entry starts a download only when
                        // NetworkUtils.isDownloadAllowed() holds and the item is remote and not a
                        // stream; starting it does not set changed.
                        if (downloadAllowed && cacheState == CacheState.QUEUED) {
                            if (item.isRemote() && !item.getSource().isStream()) {
                                this.activity.cacheService.download(item.getUrl(), false, false);
                            }
                        } else if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) {
                            // An entry marked PLAYING or STREAMING that is not the player's
                            // current item is reset to STOPPED.
                            if (!isCurrentPlaylist || !isCurrent) {
                                this.activity.cacheService.setStatus(url, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                    }
                    // Only the current item of the player's own playlist takes its state from the
                    // player: STREAMING if streaming, else PLAYING, else PAUSED; when the player
                    // is neither playing nor paused the entry is left as it is.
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
                // With no player bound, only pins are reconciled, by the same connection rule as
                // above.
                int count = this.activity.playlist.size();
                changed = false;
                for (int i = 0; i < count && !this.isCancelled(); ++i) {
                    AudioItem audioItem = this.activity.playlist.get(i);
                    if (audioItem == null) continue;
                    String url = audioItem.getUrl();
                    if (!this.activity.cacheService.contains(url) || !this.activity.cacheService.getItem(url).isPinned() || connected && Audio66783.access$3300(this.activity, url)) continue;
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
     * The result is applied only when the task was not cancelled and something changed; a null
     * adapter is skipped.
     */
    protected final void onPostExecute(Object object) {
        Boolean changed = (Boolean)object;
        if (!this.isCancelled() && changed.booleanValue()) {
            BaseAdapter listAdapter = (BaseAdapter)this.activity.getListAdapter();
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    }
}
