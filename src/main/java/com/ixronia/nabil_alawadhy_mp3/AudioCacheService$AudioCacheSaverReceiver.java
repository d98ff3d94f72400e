/*
 * Handles the cache saver's result broadcasts for AudioCacheService. A saved, cancelled or error
 * outcome is accepted only when its file name equals service.savingFile. It is then reported,
 * saving and savingFile are cleared, and any load waiting in pendingLoadFile is started. This
 * completes the cache switch begun by requestPlay: the old cache is saved first, and only when
 * that save ends, whether or not it succeeded, is the next cache loaded.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver {
    final AudioCacheService service;

    public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService service){
        super();
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if ("com.ixronia.nabil_alawadhy_mp3.AudioCacheSaver.broadcast.SAVED".equals(action)) {
            String fileName = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
            if (fileName!=null && fileName.equals(service.savingFile)) {
                service.broadcastSaved(fileName);
                service.saving = false;
                // Save state is cleared before the pending load starts, so the service already
                // reports itself idle when loadCache runs.
                service.savingFile = "";

                /// Check if a request to load a cache file is pending
                if (service.pendingLoadFile !=null && service.pendingLoadFile.length()>0) {
                    service.loadCache(service.pendingLoadFile);
                    // loadCache already clears pendingLoadFile when it starts that file; this also
                    // clears it when loadCache skipped the request, for example because the same
                    // file is already loading.
                    service.pendingLoadFile ="";
                }
            }
        }
        else if ("com.ixronia.nabil_alawadhy_mp3.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
            /// Notify everything that needs to be notified
            String fileName = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
            // A cancelled save also releases the pending load, so a cache switch does not stall
            // when the save is stopped.
            if (fileName!=null && fileName.equals(service.savingFile)) {
                service.broadcastCancelled(fileName);
                service.saving = false;
                service.savingFile = "";
                /// Check if a request to load a cache file is pending
                if (service.pendingLoadFile !=null && service.pendingLoadFile.length()>0) {
                    service.loadCache(service.pendingLoadFile);
                    service.pendingLoadFile ="";
                }
            }
        }
        else if ("com.ixronia.nabil_alawadhy_mp3.AudioCacheSaver.broadcast.ERROR".equals(action)) {
            String fileName = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
            // An error also counts as the end of the save, and the pending load still goes ahead,
            // on top of a cache that may not have been written.
            if (fileName!=null && fileName.equals(service.savingFile)) {
                service.broadcastError();
                service.saving = false;
                service.savingFile = "";
                /// Check if a request to load a cache file is pending
                if (service.pendingLoadFile !=null && service.pendingLoadFile.length()>0) {
                    service.loadCache(service.pendingLoadFile);
                    service.pendingLoadFile ="";
                }
            }
        }
    }
};
