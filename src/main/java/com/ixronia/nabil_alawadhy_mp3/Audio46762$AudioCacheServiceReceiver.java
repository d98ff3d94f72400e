package com.ixronia.nabil_alawadhy_mp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for audio cache broadcasts. Its activity field is never set in this code.
 */
public class Audio46762$AudioCacheServiceReceiver extends BroadcastReceiver {

	Audio46762 activity;

	/**
	 * Receives messages from audio cache service; nothing is done with them.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
