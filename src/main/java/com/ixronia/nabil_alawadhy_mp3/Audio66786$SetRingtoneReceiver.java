/*
 * Holds the owning Audio66786 and receives the RINGTONE_SET and ERROR broadcasts from
 * SetRingtoneService. The activity registers it in onStart and unregisters it in onStop, and
 * onReceive only reads the action.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio66786$SetRingtoneReceiver extends BroadcastReceiver
{

	final Audio66786 activity;

	public Audio66786$SetRingtoneReceiver(Audio66786 a)
	{
		super();
		activity = a;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		// Neither result broadcast triggers any feedback here.
		if ("com.ixronia.nabil_alawadhy_mp3.SetRingtoneService.RINGTONE_SET".equals(action))
		{
		}
		else if ("com.ixronia.nabil_alawadhy_mp3.SetRingtoneService.ERROR".equals(action))
		{
		}
	}
}
