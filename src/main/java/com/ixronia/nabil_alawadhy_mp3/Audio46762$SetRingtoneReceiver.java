package com.ixronia.nabil_alawadhy_mp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver for set ringtone service. 
 *
 */
public class Audio46762$SetRingtoneReceiver extends BroadcastReceiver {

	final Audio46762 activity;

	public Audio46762$SetRingtoneReceiver(Audio46762 activity) {
		this.activity = activity;
	}

	/**
	 * Receives messages from set ringtone services; nothing is done with them.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.ixronia.nabil_alawadhy_mp3.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.ixronia.nabil_alawadhy_mp3.SetRingtoneService.ERROR".equals(action)) {
		}
	} // void onReceive(Context context, Intent intent)

} // class Audio46762$SetRingtoneReceiver extends BroadcastReceiver
