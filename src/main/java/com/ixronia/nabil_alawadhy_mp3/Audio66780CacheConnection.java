/*
 * Connects the player to the audio cache service. On connect it stores the service, marks it bound
 * and asks it to play a fixed cache file. On disconnect it clears both fields so the rest of the
 * player sees no service.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio66780CacheConnection implements ServiceConnection {

    final Audio66780 player;

    Audio66780CacheConnection(final Audio66780 player) {
        this.player = player;
    }

    @Override
    public void onServiceConnected(final ComponentName name,
            final IBinder service) {
        // The binder must be a ServiceBinder whose service is an AudioCacheService, or the casts
        // throw ClassCastException.
        player.audioCacheService = (AudioCacheService)
                ((ServiceBinder) service).getService();
        player.audioCacheBound = true;
        player.audioCacheService.requestPlay("Audio66780_cache.dat");
        return;
    }

    @Override
    public void onServiceDisconnected(final ComponentName name) {
        player.audioCacheBound = false;
        player.audioCacheService = null;
        return;
    }

}
