package com.ixronia.nabil_alawadhy_mp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/*
 * Receiver for broadcasts from the cache service; it takes no action.
 */
public class Audio66782$AudioCacheServiceReceiver extends BroadcastReceiver 
{
	/**
	 * Never assigned; the receiver ignores every broadcast.
	 */
	Audio66782 activity;
	
	@Override 
	public void onReceive(Context context, Intent intent) 
	{
	}
}
