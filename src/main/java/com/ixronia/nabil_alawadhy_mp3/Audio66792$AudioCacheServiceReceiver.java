package com.ixronia.nabil_alawadhy_mp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver to respond to AudioCacheService intents.
 */
public class Audio66792$AudioCacheServiceReceiver extends BroadcastReceiver
{
   Audio66792 activity;



   @Override
   public void onReceive(final Context context, final Intent intent)
   {
      // cache broadcasts are not acted on
   }
}
