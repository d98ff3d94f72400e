/*
 * Binds the activity to the cache service. On connect it stores the service, marks it bound and
 * requests play of a fixed cache entry; on disconnect it clears the flag and notifies the
 * activity.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection3 implements ServiceConnection {

	final Audio66778 activity;

	CacheServiceConnection3(final Audio66778 activity) {
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		activity.audioCacheService = ((ServiceBinder<AudioCacheService>) service).getService();
		activity.audioCacheBound = true;
		// The service reference and bound flag are set before this call uses them.
		activity.audioCacheService.requestPlay("Audio66778_cache.dat");
		activity.getCurrentPosition();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		activity.audioCacheBound = false;
		activity.onCacheDisconnected();
		activity.getCurrentPosition();
	}

}
