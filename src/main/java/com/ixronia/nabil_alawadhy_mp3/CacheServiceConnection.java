/*
 * Stores the bound cache service on the activity, marks it bound, and calls requestPlay with a
 * fixed data file name. On disconnect both the flag and the reference are cleared, so callers must
 * null-check audioCacheService.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection {
    CacheServiceConnection(Audio66775 activity) {
        this.activity = activity;
    }

    final Audio66775 activity;

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        this.activity.audioCacheService = (AudioCacheService) ((ServiceBinder) iBinder).getService();
        this.activity.cacheServiceBound = true;

        this.activity.audioCacheService.requestPlay("Audio66775_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        this.activity.cacheServiceBound = false;
        this.activity.audioCacheService = null;
    }
}
