package com.ixronia.nabil_alawadhy_mp3;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * ServiceConnection for {@link AudioCacheService}. Receives the binder and marks the
 * cache service ready; marks it unavailable again when the service disconnects.
 */
final class CacheServiceConnection8 implements ServiceConnection {
	final Audio66790 activity;
	CacheServiceConnection8(Audio66790 activity) {
		this.activity = activity;
    }
    @Override
    public final void onServiceConnected(ComponentName className, IBinder serviceBinder) {
        // cacheReady is set only after the cast succeeds, so a wrong binder type leaves it false.
        activity.cacheService = (AudioCacheService) ((ServiceBinder) serviceBinder).getService();
    	activity.cacheReady = true;
    	activity.cacheService.requestPlay("Audio66790_cache.dat");
    	Audio66790.getSavedState();
    }
	@Override
	public final void onServiceDisconnected(ComponentName name) {
    	activity.cacheReady = false;
    	// The flag is dropped first so that code that checks it stops using the cache service
    	// before it is cleared.
    	Audio66790.clearCacheService(activity);
    	Audio66790.getSavedState();
	}
}
