/*
 * Binds the activity to the cache service. On connect it stores the service, marks it bound and
 * asks it to play the fixed name Audio66783_cache.dat. On disconnect it clears the bound flag and
 * hands the loss to audio.handleCacheServiceLost.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection4 implements ServiceConnection {
	
	final Audio66783 audio;
	
	
	CacheServiceConnection4(Audio66783 audio) {
		this.audio = audio;
	} // End Constructor
	
	
	@Override
	public final void onServiceConnected(final ComponentName name, final IBinder serviceBinder) {
		audio.cacheService = (AudioCacheService)((ServiceBinder)serviceBinder).getService();
		audio.cacheServiceBound = true;
		audio.cacheService.requestPlay("Audio66783_cache.dat");
		Audio66783.getActivityName();
		return;
		
	} // End onServiceConnected method
	
	
	@Override
	public final void onServiceDisconnected(final ComponentName name) {
		audio.cacheServiceBound = false;
		audio.handleCacheServiceLost();
		Audio66783.getActivityName();
		return;
	} // End onServiceDisconnected method
	
} // End class CacheServiceConnection4
