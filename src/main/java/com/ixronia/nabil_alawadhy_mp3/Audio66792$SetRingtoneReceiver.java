/*
 * Receives SetRingtoneService's ringtone-set and error broadcasts for the activity. It reads the
 * action and compares it against both results, but neither outcome changes the activity or its
 * views.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver to respond to SetRingtoneService intents.
 */
public class Audio66792$SetRingtoneReceiver extends BroadcastReceiver
{
   /**
    * Activity passed in at construction; onReceive does not read it.
    */
   final Audio66792 activity;



   /**
    * @param activity
    */
   public Audio66792$SetRingtoneReceiver(final Audio66792 activity)
   {
      this.activity = activity;
   }



   @Override
   public void onReceive(final Context context, final Intent intent)
   {
      final String action = intent.getAction();
      // results are not acted on
      if (!"com.ixronia.nabil_alawadhy_mp3.SetRingtoneService.RINGTONE_SET".equals(action))
         "com.ixronia.nabil_alawadhy_mp3.SetRingtoneService.ERROR".equals(action);
   }
}
