/*
 * Broadcast receiver for the ringtone service's RINGTONE_SET and ERROR actions, registered by
 * Audio46760 in onStart. onReceive compares the action with those names but changes no state.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio46760$SetRingtoneReceiver extends BroadcastReceiver {
        final Audio46760 activity;

        public Audio46760$SetRingtoneReceiver(Audio46760 activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (!"com.ixronia.nabil_alawadhy_mp3.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.ixronia.nabil_alawadhy_mp3.SetRingtoneService.ERROR".equals(action);
            }
        }
    }
