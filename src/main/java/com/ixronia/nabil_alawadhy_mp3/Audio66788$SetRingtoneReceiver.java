/*
 * Matches the success and error actions of the ringtone-setting service; the activity registers it
 * for both in onStart and drops it in onStop, and neither branch changes any state.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio66788$SetRingtoneReceiver extends BroadcastReceiver {

	final Audio66788 activity;

	public Audio66788$SetRingtoneReceiver(Audio66788 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.ixronia.nabil_alawadhy_mp3.SetRingtoneService.RINGTONE_SET".equals(action)) {
		}
		else if ("com.ixronia.nabil_alawadhy_mp3.SetRingtoneService.ERROR".equals(action)) {
		}
	}

}
