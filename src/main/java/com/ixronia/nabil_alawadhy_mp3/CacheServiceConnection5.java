/*
 * Binds the activity to the audio cache service. On connect it takes the service from the binder,
 * marks it bound and calls requestPlay with the activity's cache file name; on disconnect it
 * clears the bound flag.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection5
implements ServiceConnection {
    final Audio66785 activity;

    CacheServiceConnection5(Audio66785 audio66785) {
        this.activity = audio66785;
    }

    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        this.activity.cacheService = (AudioCacheService)((ServiceBinder)iBinder).getService();
        this.activity.cacheBound = true;
        this.activity.cacheService.requestPlay("Audio66785_cache.dat");
    }

    public final void onServiceDisconnected(ComponentName componentName) {
        this.activity.cacheBound = false;
        // Losing the cache service also drops the activity's reference to it.
        this.activity.cacheService = null;
    }
}
