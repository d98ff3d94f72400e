package com.ixronia.nabil_alawadhy_mp3;

/**
 * Finishes the delete of a cached file: once the file is gone the entry is unpinned, marked READY
 * and DELETED is broadcast; otherwise an error is broadcast.
 */
final class CacheCheckCallback {
    private final AudioCacheService service;
    private final String from;
    private final String filePath;

    CacheCheckCallback(AudioCacheService service, String from, String filePath) {
        this.service = service;
        this.from = from;
        this.filePath = filePath;
    }

    void onChecked(boolean deleted) {
        if (deleted) {
            // The entry is updated before DELETED goes out, and is left untouched when the delete
            // fails.
            service.setPinned(from, false);
            service.setStatus(from, CacheState.READY);
            service.broadcastDeleted(from, filePath);
        } else {
            service.broadcastErrorMessage(filePath, "Could not delete " + filePath);
        }
    }
}
