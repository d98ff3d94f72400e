package com.ixronia.nabil_alawadhy_mp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Turns FileDownloader progress broadcasts into cache status changes and the service's own
 * broadcasts.
 */
public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver {
    final AudioCacheService service;

    public AudioCacheService$FileDownloaderReceiver(AudioCacheService service){
        super();
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String from;
        String action = intent.getAction();
        if ("com.ixronia.nabil_alawadhy_mp3.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
            from = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
            // Ignores uris the store does not know, such as those queued before a different cache
            // was loaded.
            if (from != null && from.length()>0 && service.cacheStore.contains(from)) {  // make sure the item is valid
                String to = intent.getStringExtra(AudioCacheService.EXTRA_TO_PATH);
                service.cacheStore.setStatus(from,CacheState.DOWNLOADING);
                service.broadcastDownloading(from, to);  /// Notify listeners that this is being downloaded
            }
        }
        // DOWNLOADING and DOWNLOADED are separate actions, so at most one of the first two
        // branches runs for any single intent.
        if ("com.ixronia.nabil_alawadhy_mp3.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
            /// Notify everything that needs to be notified
            from = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
            if (from != null && from.length()>0 && service.cacheStore.contains(from)) {  // make sure the item is valid
                String to = intent.getStringExtra(AudioCacheService.EXTRA_TO_PATH);
                // The item is pinned before the status change, so listeners notified by setStatus
                // already see it as pinned.
                service.cacheStore.setPinned(from, true);
                service.cacheStore.setStatus(from,CacheState.DOWNLOADED);    // set status so the cache listener is notified
                boolean autoplay = intent.getBooleanExtra(AudioCacheService.EXTRA_AUTOPLAY,false);
                service.notifyDownloaded(from, to, autoplay);  /// Notify listeners that the file was downloaded
            }
        }
        else if ("com.ixronia.nabil_alawadhy_mp3.FileDownloader.broadcast.CANCELLED".equals(action)) {
            /// Notify everything that needs to be notified
            from = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
            if (from != null && from.length()>0 && service.cacheStore.contains(from)) {  // make sure the item is valid
                // A cancelled download only changes the item's status and sends no broadcast of
                // its own.
                service.cacheStore.setStatus(from, CacheState.CANCELLED);
            }
        }
        else if ("com.ixronia.nabil_alawadhy_mp3.FileDownloader.broadcast.ERROR".equals(action)) {
            from = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
            if (from != null && from.length() > 0 && service.cacheStore.contains(from)) {  // make sure the item is valid
                service.cacheStore.setStatus(from, CacheState.ERROR);
                /// report the error
                String errorMsg = intent.getStringExtra(AudioCacheService.EXTRA_ERROR_MESSAGE);
                // When a message is present it is passed to broadcastFileError in place of a file
                // name; otherwise a plain error broadcast with an empty file is sent.
                if (errorMsg != null && errorMsg.length() > 0) {
                    service.broadcastFileError(errorMsg);
                } else {
                    service.broadcastError();
                }
            }
        }
    }
};
