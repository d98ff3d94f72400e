/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for the activity that
 * registers it in onStart. Neither action starts any work here.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio66782$SetRingtoneReceiver extends BroadcastReceiver 
{
    final Audio66782 activity;
    public Audio66782$SetRingtoneReceiver(Audio66782 origin)
    {
        this.activity = origin;
    }
    
    @Override 
    public void onReceive(Context context, Intent intent) 
    {
        String action = intent.getAction();
        if ("com.ixronia.nabil_alawadhy_mp3.SetRingtoneService.RINGTONE_SET".equals(action))
        {
        }
        else if ("com.ixronia.nabil_alawadhy_mp3.SetRingtoneService.ERROR".equals(action))
        {
        }
    }
}
