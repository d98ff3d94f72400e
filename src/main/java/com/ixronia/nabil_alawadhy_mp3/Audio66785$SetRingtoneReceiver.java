/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts while registered between
 * onStart and onStop; onReceive matches the action against both names and changes no state for
 * either.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio66785$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio66785 activity;

    // Constructor.
    //
    public Audio66785$SetRingtoneReceiver(Audio66785 activity) {
        this.activity = activity;
    }

    // Handle intents that the SetRingtoneService broadcasts to this activity.
    //
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.ixronia.nabil_alawadhy_mp3.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.ixronia.nabil_alawadhy_mp3.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
