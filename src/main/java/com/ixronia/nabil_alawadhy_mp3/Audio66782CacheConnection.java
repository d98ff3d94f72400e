/*
 * Links the player to the audio cache service. On connect it keeps the service, sets cacheReady
 * and requests playback of a fixed cache file. On disconnect it resets both fields so no stale
 * service reference remains.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio66782CacheConnection implements ServiceConnection {

    final Audio66782 player;

    Audio66782CacheConnection(final Audio66782 player) {
        this.player = player;
    }

    @Override
    public void onServiceConnected(final ComponentName name,
            final IBinder service) {
        // Requires a ServiceBinder wrapping an AudioCacheService, otherwise the casts fail.
        player.cacheService = (AudioCacheService)
                ((ServiceBinder) service).getService();
        player.cacheReady = true;
        player.cacheService.requestPlay("Audio66782_cache.dat");
        return;
    }

    @Override
    public void onServiceDisconnected(final ComponentName name) {
        player.cacheReady = false;
        player.cacheService = null;
        return;
    }

}
