package com.ixronia.nabil_alawadhy_mp3;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connection to the cache service, used by the activity as its audioCacheService.
 */
final class CacheServiceConnection2 implements ServiceConnection {
    final Audio66412 owner;

    CacheServiceConnection2(Audio66412 o) {
    	this.owner = o;
    }

    /* (non-Javadoc)
     * @see android.content.ServiceConnection#onServiceConnected(android.content.ComponentName, android.os.IBinder)
     */
    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // Called when we have a connection to the service.
        // We have been given a Binder, which we use to get a direct reference to
        // the service so we can interact with it directly.
	    ServiceBinder binder = (ServiceBinder)service;
        // Like the playback connection, this depends on an in-process ServiceBinder.
        owner.audioCacheService = (AudioCacheService)binder.getService();

        owner.playerBound = true;

		// The service is asked for the named cache file as soon as it is bound.
		owner.audioCacheService.requestPlay("Audio66412_cache.dat");
    }

    /* (non-Javadoc)
     * @see android.content.ServiceConnection#onServiceDisconnected(android.content.ComponentName)
     */
    @Override
    public final void onServiceDisconnected(ComponentName className) {
    	// This is called when the connection with the service has been
        // unexpectedly disconnected.
    	owner.playerBound = false;
        // On an unexpected disconnect, the reference to the lost service is dropped.
        owner.audioCacheService = null;
    }

}
