/*
 * Receives broadcasts for the Audio66785 screen; onReceive reads the activity field into a local
 * variable and changes no state.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio66785$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio66785 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Audio66785 activity = this.activity;
    }
}
