package com.ixronia.nabil_alawadhy_mp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for cache broadcasts; its onReceive is empty, so any broadcast it gets has no effect on
 * the activity.
 */
public class Audio66786$AudioCacheServiceReceiver extends BroadcastReceiver
{

	Audio66786 activity;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Cache broadcasts need no handling in this activity.
	}
}
