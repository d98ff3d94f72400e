package com.ixronia.nabil_alawadhy_mp3;

/**
 * State of an audio cache entry. NONE stands for an unknown entry; QUEUED to ERROR follow a
 * download; READY means the file is in the cache (or the entry was deleted); PLAYING to STOPPED
 * follow playback of the entry.
 */
public enum CacheState {
    /**
     * READY covers both a cached file and a deleted entry, so it does not by itself mean a file
     * exists.
     */
    NONE,
    QUEUED,
    DOWNLOADING,
    DOWNLOADED,
    READY,
    CANCELLED,
    ERROR,
    PLAYING,
    STREAMING,
    PAUSED,
    STOPPED
}
