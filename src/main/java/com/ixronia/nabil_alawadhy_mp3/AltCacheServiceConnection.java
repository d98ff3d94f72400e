/*
 * Binds Audio66787 to the cache service. On connect it stores the service, marks it bound and asks
 * it to play a fixed cache file name. On disconnect it clears the bound flag and lets the activity
 * handle the loss.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AltCacheServiceConnection
  implements ServiceConnection
{
  final Audio66787 audio;

  AltCacheServiceConnection(Audio66787 audio)
  {
    this.audio = audio;
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder binder)
  {
    this.audio.audioCacheService = ((AudioCacheService)((ServiceBinder)binder).getService());
    this.audio.cacheServiceBound = true;
    this.audio.audioCacheService.requestPlay("Audio66787_cache.dat");
  }

  @Override
  public final void onServiceDisconnected(ComponentName name)
  {
    this.audio.cacheServiceBound = false;
    this.audio.handleCacheServiceLost();
  }
}
