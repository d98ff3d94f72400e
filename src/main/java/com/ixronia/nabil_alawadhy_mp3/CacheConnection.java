package com.ixronia.nabil_alawadhy_mp3;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Stores the bound AudioCacheService on the activity, marks the cache as bound and at once asks it
 * to play the named cache file. On disconnect it clears the flag and the reference. The binder
 * must be a ServiceBinder, or the cast in onServiceConnected fails.
 */
final class CacheConnection
	implements ServiceConnection
{
	final Audio46760 activity;

	CacheConnection(Audio46760 activity)
	{
		this.activity = activity;
	}

	/**
	 * @see android.content.ServiceConnection#onServiceConnected(android.content.ComponentName, android.os.IBinder)
	 */
	public final void onServiceConnected(ComponentName className, IBinder service)
	{
		activity.audioCacheService = ((AudioCacheService)((ServiceBinder)service).getService());
		activity.cacheBound = true;
		activity.audioCacheService.requestPlay("Audio46760_cache.dat");
	}

	/**
	 * @see android.content.ServiceConnection#onServiceDisconnected(android.content.ComponentName)
	 */
	public final void onServiceDisconnected(ComponentName className)
	{
		activity.cacheBound = false;
		// The service reference is dropped after the flag is cleared.
		activity.audioCacheService = null;
	}
}
