/*
 * Receives the ringtone service's result broadcasts. The activity's onStart registers it for the
 * set and error actions, and neither branch changes the activity.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio66780$SetRingtoneReceiver extends BroadcastReceiver {
	
	final Audio66780 activity;
	
	
	public Audio66780$SetRingtoneReceiver(Audio66780 parent) {
		activity = parent;
	}
	
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.ixronia.nabil_alawadhy_mp3.SetRingtoneService.RINGTONE_SET".equals(action)) {
			
		} else if ("com.ixronia.nabil_alawadhy_mp3.SetRingtoneService.ERROR".equals(action)) {
			
		}
	}
}
