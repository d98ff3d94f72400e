package com.ixronia.nabil_alawadhy_mp3;

/**
 * One entry of the audio cache. Pinned means the entry has a downloaded file; progress is the
 * download percentage or the saved play position.
 */
public final class CacheItem {
    /**
     * Filled in by the cache store. The defaults NONE, "" and 0 are what empty() returns.
     */
    CacheState state = CacheState.NONE;
    String path = "";
    int progress;
    boolean pinned;

    /** A new entry with no state, path or progress. */
    static CacheItem empty() {
        return new CacheItem();
    }

    public boolean isPinned() {
        return pinned;
    }

    public CacheState getState() {
        return state;
    }
}
