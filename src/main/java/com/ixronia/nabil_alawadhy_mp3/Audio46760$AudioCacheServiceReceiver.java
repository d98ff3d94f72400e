/*
 * Broadcast receiver holding a reference to an Audio46760 activity. onReceive only copies that
 * reference into a local and changes no state.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

       /**
        * Receives broadcasts from the audio cache service.
        */
        public class Audio46760$AudioCacheServiceReceiver extends BroadcastReceiver {
           Audio46760 activity;

           @Override
           public void onReceive(Context context, Intent intent) {
               Audio46760 activity = this.activity;
           }
       }
