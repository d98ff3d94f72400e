/*
 * On connect, stores the cache service, sets cacheReady and passes the service a fixed file name
 * through requestPlay. On disconnect it clears both, so other code must check cacheReady or null
 * before using the service.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection7
  implements ServiceConnection
{
  final Audio66788 audio;

  CacheServiceConnection7(Audio66788 audio)
  {
    this.audio = audio;
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder binder)
  {
    audio.cacheService = ((AudioCacheService)((ServiceBinder)binder).getService());
    audio.cacheReady = true;
    audio.cacheService.requestPlay("Audio66788_cache.dat");
  }

  @Override
  public final void onServiceDisconnected(ComponentName name)
  {
    audio.cacheReady = false;
    audio.cacheService = null;
  }
}
