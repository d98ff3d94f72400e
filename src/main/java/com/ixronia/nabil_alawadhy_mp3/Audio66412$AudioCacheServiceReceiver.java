package com.ixronia.nabil_alawadhy_mp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Kept for cache broadcasts but does nothing; this screen does not register it.
 */
public class Audio66412$AudioCacheServiceReceiver extends BroadcastReceiver
{
  Audio66412 activity;

  @Override
  public void onReceive(Context context, Intent intent)
  {
    // Cache broadcasts need no handling in this screen
  }
}
