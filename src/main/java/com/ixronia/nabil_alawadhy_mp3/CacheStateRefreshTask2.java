/*
 * Works on a background thread to bring the cache service's records for each playlist item in line
 * with the activity: it unpins entries, requests downloads of queued items and sets playing,
 * streaming, paused or stopped status. The background step returns a Boolean that tells whether
 * any record changed. On the UI thread, onPostExecute refreshes the list adapter only when that
 * Boolean is true and the task was not cancelled. The activity field must be assigned before the
 * task is executed.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Async task for refreshing cache state
final class CacheStateRefreshTask2 extends AsyncTask {
    /**
     * Read by both doInBackground and onPostExecute and never set in this class, so the caller
     * must fill it in first.
     */
    Audio66792 activity;

    @Override
    protected final Object doInBackground(final Object[] params) {
        boolean modified = false;

        if (activity.playlist != null && activity.audioCacheService != null) {
            // Both network checks are taken once per run, so a connectivity change during the loop
            // is only seen by the next task.
            final boolean ignoreCacheLimit = NetworkUtils.isConnected();
            final boolean manualDownloads = NetworkUtils.isWifiConnected();

            if (activity.audioService != null) {
                // Playback service is bound
                final boolean activePlayback = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                final AudioItem currentItem = activePlayback ? activity.audioService.getCurrentItem() : AudioItem.empty();

                final int size = activity.playlist.size();
                // isCancelled() is checked before each item, so a cancel stops the loop between
                // items, never partway through one.
                for (int i = 0; i < size && !isCancelled(); i++) {
                    final AudioItem item = activity.playlist.getItem(i);
                    if (item == null) {
                        continue;
                    }
                    final String path = item.getUri();
                    final boolean current = item.isSameItem(currentItem);

                    if (activity.audioCacheService.contains(path)) {
                        final CacheItem cacheItem = activity.audioCacheService.getItem(path);

                        // A pinned entry keeps its pin only when NetworkUtils.isConnected() is
                        // true and Audio66792.isCached reports the path; with no connection, every
                        // pinned entry is unpinned.
                        if (cacheItem.isPinned()) {
                            boolean delete = true;
                            if (ignoreCacheLimit && Audio66792.isCached(activity, path)) {
                                delete = false;
                            }
                            if (delete) {
                                activity.audioCacheService.setPinned(path, false);
                                modified = true;
                            }
                        }

                        final CacheState state = cacheItem.getState();
                        // A queued entry is passed to download only when the Wi-Fi check passes
                        // and the item is downloadable and not a live stream; this request leaves
                        // modified unchanged.
                        if (manualDownloads && state == CacheState.QUEUED) {
                            if (item.isDownloadable() && !item.getTrackType().isLiveStream()) {
                                activity.audioCacheService.download(item.getUri(), false, false);
                            }
                        } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!activePlayback || !current)) {
                            activity.audioCacheService.setStatus(path, CacheState.STOPPED);
                            modified = true;
                        }
                    }

                    // Runs whether or not the path was found in the cache; a service that is
                    // neither playing nor paused leaves the current item's status as it was.
                    if (activePlayback && current) {
                        if (activity.audioService.isPlaying()) {
                            if (activity.audioService.isStreaming()) {
                                activity.audioCacheService.setStatus(path, CacheState.STREAMING);
                                modified = true;
                            } else {
                                activity.audioCacheService.setStatus(path, CacheState.PLAYING);
                                modified = true;
                            }
                        } else if (activity.audioService.isPaused()) {
                            activity.audioCacheService.setStatus(path, CacheState.PAUSED);
                            modified = true;
                        }
                    }
                }
            } else {
                // Playback service not bound
                final int size = activity.playlist.size();
                // Without the playback service only the pin rule runs, and play-state marks are
                // left untouched.
                for (int i = 0; i < size && !isCancelled(); i++) {
                    final AudioItem item = activity.playlist.getItem(i);
                    if (item == null) {
                        continue;
                    }
                    final String path = item.getUri();
                    if (activity.audioCacheService.contains(path)) {
                        final CacheItem cacheItem = activity.audioCacheService.getItem(path);
                        if (cacheItem.isPinned()) {
                            boolean delete = true;
                            if (ignoreCacheLimit && Audio66792.isCached(activity, path)) {
                                delete = false;
                            }
                            if (delete) {
                                activity.audioCacheService.setPinned(path, false);
                                modified = true;
                            }
                        }
                    }
                }
            }
        }

        // Boxed because the untyped AsyncTask returns an Object.
        return new Boolean(modified);
    }

    @Override
    protected final void onPostExecute(final Object result) {
        final Boolean modified = (Boolean) result;
        // The adapter is refreshed only when at least one record changed.
        if (!isCancelled() && modified) {
            final BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected final void onCancelled() {
        // Not needed
    }
}
