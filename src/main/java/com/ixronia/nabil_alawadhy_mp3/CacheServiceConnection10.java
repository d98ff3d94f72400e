/*
 * Stores the bound cache service on the activity and marks it ready, then at once asks it to play
 * a fixed cache file name.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// Service connection (cache service)
final class CacheServiceConnection10 implements ServiceConnection {
    final Audio66792 activity;

    CacheServiceConnection10(Audio66792 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(final ComponentName className, final IBinder binder) {
        // The cast expects the binder to be a ServiceBinder that returns an AudioCacheService; any
        // other binder throws ClassCastException.
        activity.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        activity.serviceReady = true;
        activity.audioCacheService.requestPlay("Audio66792_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(final ComponentName className) {
        // On disconnect the flag and the lost service are cleared.
        activity.serviceReady = false;
        activity.audioCacheService = null;
    }
}
