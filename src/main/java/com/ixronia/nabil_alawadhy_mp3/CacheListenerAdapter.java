package com.ixronia.nabil_alawadhy_mp3;

/** Passes the store's status changes on as the service's STATUS_CHANGE broadcast. */
final class CacheListenerAdapter implements CacheListener {
    final AudioCacheService service;

    CacheListenerAdapter(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onStatusChanged(String uri, CacheState status) {
        // Every change becomes one broadcast. Repeats are not filtered here.
        service.broadcastStatus(uri, status);
    }
}
