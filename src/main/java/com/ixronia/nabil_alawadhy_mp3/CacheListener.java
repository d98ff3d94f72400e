package com.ixronia.nabil_alawadhy_mp3;

/** Told by the cache store when an entry's status changes. */
interface CacheListener {
    /**
     * The uri is the entry's key, the track URI.
     */
    void onStatusChanged(String uri, CacheState status);
}
