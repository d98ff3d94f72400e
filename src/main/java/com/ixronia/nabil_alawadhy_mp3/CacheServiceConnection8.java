package com.ixronia.nabil_alawadhy_mp3;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * ServiceConnection for {@link AudioCacheService}. Receives the binder and marks the
 * cache service ready; marks it unavailable again when the service disconnects.
 */
final class CacheServiceConnection8 implements ServiceConnection {
	final Audio46762 activity;
	CacheServiceConnection8(Audio46762 activity) {
		this.activity = activity;
    }
    @Override
    public final void onServiceConnected(ComponentName className, IBinder serviceBinder) {
        // cacheServiceBound is set only after the cast succeeds, so a wrong binder type leaves it false.
        activity.audioCacheService = (AudioCacheService) ((ServiceBinder) serviceBinder).getService();
    	activity.cacheServiceBound = true;
    	activity.audioCacheService.requestPlay("Audio46762_cache.dat");
    }
	@Override
	public final void onServiceDisconnected(ComponentName name) {
    	activity.cacheServiceBound = false;
    	// The flag is dropped first so that code that checks it stops using the cache service
    	// before it is cleared.
    	activity.audioCacheService = null;
	}
}
