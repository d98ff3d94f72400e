/*
 * Applies the cache loader's result broadcasts to the owning AudioCacheService, reading and
 * writing its package-visible fields directly. Each branch acts only when the broadcast's file
 * name equals service.loadingFile, so results that do not match the load the service is tracking
 * are ignored. On a match it sends the matching service broadcast and then clears loading and
 * loadingFile.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver {
    final AudioCacheService service;

    public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService service){
        super();
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if ("com.ixronia.nabil_alawadhy_mp3.AudioCacheLoader.broadcast.LOADED".equals(action)) {
            String fileName = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
            // A null name, or one that differs from loadingFile, is dropped; loadCache sets
            // loadingFile before it starts the loader, so only the reply to the current request
            // gets through.
            if (fileName!=null && fileName.equals(service.loadingFile)) {
                service.currentCacheFile = fileName;
                service.cacheStore = (AudioCacheMap) intent.getParcelableExtra(AudioCacheService.EXTRA_CACHE);    // Receives the loaded audio cache
                if (fileName.equals(service.pendingLoadFile )) {
                    service.pendingLoadFile  = "";  // We've finished loading the cache that was pending load
                }
                // The store object has just been replaced, so its listener is set again here, as
                // onCreate does for the first store, before anyone is told the load finished.
                service.cacheStore.setListener(new CacheListenerAdapter(service)); // Set a new listener of the deserialized cache object
                service.broadcastLoaded(fileName);
                // The flags are cleared last, so during broadcastLoaded the service still reports
                // this load as running.
                service.loading = false;
                service.loadingFile = "";
            }
        }
        else if ("com.ixronia.nabil_alawadhy_mp3.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
            /// Notify everything that needs to be notified
            String fileName = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
            if (fileName!=null && fileName.equals(service.loadingFile)) {
                service.broadcastCancelled(fileName);
                service.loading = false;
                service.loadingFile = "";
            }
        }
        else if ("com.ixronia.nabil_alawadhy_mp3.AudioCacheLoader.broadcast.ERROR".equals(action)) {
            String fileName = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
            if (fileName!=null && fileName.equals(service.loadingFile)) {
                service.broadcastError();
                service.loading = false;
                service.loadingFile = "";
            }
        }
    }
};
