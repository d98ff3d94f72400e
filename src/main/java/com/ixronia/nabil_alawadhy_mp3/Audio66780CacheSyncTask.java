/*
 * Runs in the background to bring the cache service's per-item records into line with the player's
 * playlist and the current playback. For each playlist item that the cache holds, it unpins the
 * item when offline or uncached, starts downloads of queued items on Wi-Fi, and stops stale
 * playing or streaming records. The service's current item is then marked streaming, playing or
 * paused. The Boolean result tells onPostExecute whether to refresh the list adapter on the UI
 * thread.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Audio66780CacheSyncTask extends
        AsyncTask {

    /**
     * Must be set before execute, because doInBackground and onPostExecute dereference it without
     * a null check.
     */
    Audio66780 player;

    @Override
    protected void onCancelled() {
        // nothing to do
    }

    @Override
    protected Object doInBackground(final Object[] params) {
        // Becomes true on any setPinned or setStatus call, and only then is the adapter refreshed.
        boolean changed = false;
        if (player.playlist != null
                && player.audioCacheService != null) {
            // With no connection at all, every pinned item is unpinned. Downloads start only when
            // Wi-Fi is connected.
            boolean keep = NetworkUtils.isConnected();
            boolean sync = NetworkUtils.isWifiConnected();
            if (player.audioService != null) {
                boolean isCurrentPlaylist =
                        player.playlist.isSamePlaylist(
                                player.audioService.getPlaylist());
                AudioItem currentItem;
                // The placeholder's comparison result never matters when the playlists differ,
                // because both later status checks also require isCurrentPlaylist.
                if (isCurrentPlaylist) {
                    currentItem = player.audioService.getCurrentItem();
                } else {
                    currentItem = AudioItem.empty();
                }
                int itemCount = player.playlist.size();
                // isCancelled is checked before each item, so cancelling stops the loop between
                // items and leaves the earlier updates in place.
                for (int i=0; i < itemCount && !isCancelled(); i++) {
                    AudioItem curItem = player.playlist.getItem(i);
                    if (curItem != null) {
                        String key = curItem.getUri();
                        boolean isCurrentItem = curItem.isSameItem(currentItem);
                        CacheItem cacheStatus = null;
                        if (player.audioCacheService.contains(key)) {
                            cacheStatus = player.audioCacheService.getItem(
                                    key);
                            // Example: offline (keep false), a pinned item is unpinned even if it
                            // is cached. Online, it is unpinned only when player.isCached reports
                            // it missing.
                            if (cacheStatus.isPinned()) {
                                if (!keep ||
                                        !player.isCached(key)) {
                                    player.audioCacheService.setPinned(key, false);
                                    changed = true;
                                }
                            }
                            CacheState status = cacheStatus.getState();
                            // Queued items are downloaded only when downloading is allowed and the
                            // item is not a live stream.
                            if (sync && status == CacheState.QUEUED) {
                                if (curItem.isDownloadable() && !curItem.getTrackType().isLiveStream()) {
                                    player.audioCacheService.download(
                                            curItem.getUri(), false, false);
                                }
                            } else if (status == CacheState.PLAYING
                                    || status == CacheState.STREAMING) {
                                // Only the item now playing from the service's own playlist may
                                // keep a playing or streaming state. Any other such record is set
                                // to STOPPED.
                                if (!isCurrentPlaylist || !isCurrentItem) {
                                    player.audioCacheService.setStatus(key,
                                            CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                        }
                        // This runs whether or not the cache held the key. Streaming takes
                        // precedence over plain playing, and an item that is neither playing nor
                        // paused keeps its status.
                        if (isCurrentPlaylist && isCurrentItem) {
                            if (player.audioService.isPlaying()) {
                                if (player.audioService.isStreaming()) {
                                    player.audioCacheService.setStatus(key,
                                            CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    player.audioCacheService.setStatus(key,
                                            CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (player.audioService.isPaused()) {
                                player.audioCacheService.setStatus(key,
                                        CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // Without a playback service there is no current item, so only the pinning rule
                // applies and no status is changed.
                int itemCount = player.playlist.size();
                for (int i=0; i < itemCount && !isCancelled(); i++) {
                    AudioItem curItem = player.playlist.getItem(i);
                    if (curItem != null) {
                        String key = curItem.getUri();
                        if (player.audioCacheService.contains(key)) {
                            if (player.audioCacheService.getItem(key).isPinned()) {
                                if (!keep ||
                                        !player.isCached(key)) {
                                    player.audioCacheService.setPinned(key, false);
                                    changed = true;
                                }
                            }
                        }
                    }
                }
            }
        }
        return new Boolean(changed);
    }

    @Override
    protected void onPostExecute(final Object result) {
        Boolean changed = (Boolean) result;
        // A cancelled task never refreshes. The adapter is fetched from the player at this point
        // and may be null.
        if (!isCancelled() && changed.booleanValue()) {
            BaseAdapter adapter =
                    (BaseAdapter) player.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        return;
    }

}
