package com.ixronia.nabil_alawadhy_mp3;

/**
 * The audio cache store: per-URI download state, file path, progress and pin flag. AudioCacheMap
 * holds the entries; AudioCacheService implements it by delegating to its current map.
 */
public interface PlaylistLoadTask {

    /** Folder that holds the downloaded audio files. */
    String getCacheDirectory();

    /** True when the URI has an entry whose file was downloaded (pinned). */
    boolean isCached(String uri);

    boolean contains(String uri);

    /** The entry for the URI, or CacheItem.empty() when there is none. */
    CacheItem getItem(String uri);

    /** The entry's state, or CacheState.NONE when there is none. */
    CacheState getStatus(String uri);

    /** The entry's file path, or "" when there is none. */
    String getPath(String uri);

    /** The name part of the entry's file path. */
    String getFileName(String uri);

    /** The setters create the entry when the URI has none. */
    void setStatus(String uri, CacheState status);

    void setPath(String uri, String path);

    void setProgress(String uri, int percentCompleted);

    /**
     * Sets progress and status in one call.
     */
    void setProgressStatus(String uri, int percentCompleted, CacheState status);

    void setPinned(String uri, boolean value);

    /** A new, unused file path in the cache directory for a download of the URI. */
    String createTempPath(String uri);

    /** The listener told of each status change; it is not saved with the store. */
    void setListener(CacheListener listener);
}
