package com.ixronia.nabil_alawadhy_mp3;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Audio66773 to the cache service and tracks that with serviceReady.
 */
final class CacheServiceConnectionB implements ServiceConnection {
	final Audio66773 owner;

	CacheServiceConnectionB(Audio66773 o) {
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
		ServiceBinder binder = (ServiceBinder) service;
		owner.audioCacheService = (AudioCacheService) binder.getService();

		owner.serviceReady = true;

		// The service is asked for the named cache file right after binding.
		owner.audioCacheService.requestPlay("Audio66773_cache.dat");
	}

	/* (non-Javadoc)
	 * @see android.content.ServiceConnection#onServiceDisconnected(android.content.ComponentName)
	 */
	@Override
	public final void onServiceDisconnected(ComponentName className) {
		// This is called when the connection with the service has been
		// unexpectedly disconnected.
		owner.serviceReady = false;
		// On disconnect, the reference to the lost service is dropped.
		owner.audioCacheService = null;
	}

}
