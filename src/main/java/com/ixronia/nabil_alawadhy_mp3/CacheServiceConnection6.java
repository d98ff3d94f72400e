/*
 * Binds Audio66786 to the cache service. Connecting stores the service, sets storageReady and
 * requests play of a fixed cache file name. Disconnecting clears both the flag and the service.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection6
  implements ServiceConnection
{
  final Audio66786 audio;

  CacheServiceConnection6(Audio66786 audio)
  {
    this.audio = audio;
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder binder)
  {
    // A binder that is not a ServiceBinder makes this cast throw a ClassCastException.
    this.audio.audioCacheService = ((AudioCacheService)((ServiceBinder)binder).getService());
    this.audio.storageReady = true;
    this.audio.audioCacheService.requestPlay("Audio66786_cache.dat");
  }

  @Override
  public final void onServiceDisconnected(ComponentName name)
  {
    // Storage is marked unavailable, then the lost service is dropped.
    this.audio.storageReady = false;
    this.audio.audioCacheService = null;
  }
}
