/*
 * Broadcast receiver holding a reference to the list activity; onReceive takes no action for any
 * intent it gets.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio66780$AudioCacheServiceReceiver extends BroadcastReceiver {
	
	Audio66780 activity;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		@SuppressWarnings("unused")
		Audio66780 localActivity = activity;
	}
}
