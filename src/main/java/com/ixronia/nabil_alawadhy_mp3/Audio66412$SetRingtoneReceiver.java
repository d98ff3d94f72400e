/*
 * Listens for the ringtone service's result broadcasts; the action is compared with the set and
 * error actions, but neither outcome changes any state on the screen.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio66412$SetRingtoneReceiver extends BroadcastReceiver
{
  final Audio66412 activity;

  public Audio66412$SetRingtoneReceiver(Audio66412 paramAudio66412)
  {
    this.activity = paramAudio66412;
  }

  @Override
  public void onReceive(Context paramContext, Intent paramIntent)
  {
    String action = paramIntent.getAction();
    if (!"com.ixronia.nabil_alawadhy_mp3.SetRingtoneService.RINGTONE_SET".equals(action))
      "com.ixronia.nabil_alawadhy_mp3.SetRingtoneService.ERROR".equals(action);
  }
}
