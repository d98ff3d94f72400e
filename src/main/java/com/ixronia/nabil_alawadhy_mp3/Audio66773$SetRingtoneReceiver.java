/*
 * Receives the ringtone service's success and error broadcasts while the activity is between
 * onStart and onStop; both actions are recognized and neither one changes any state.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio66773$SetRingtoneReceiver extends BroadcastReceiver {
  final Audio66773 activity;

  public Audio66773$SetRingtoneReceiver(Audio66773 activity) {
    super();
    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent) {

    String action = intent.getAction();
    // No action is taken for these broadcasts.
    if ("com.ixronia.nabil_alawadhy_mp3.SetRingtoneService.RINGTONE_SET".equals(action)) {
    } else if ("com.ixronia.nabil_alawadhy_mp3.SetRingtoneService.ERROR".equals(action)) {
    }

  }

}
