/*
 * A broadcast receiver tied to an Audio66788 activity through a package-visible field that is set
 * from outside, not by a constructor.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio66788$AudioCacheServiceReceiver extends BroadcastReceiver {

	Audio66788 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		Audio66788 activity = this.activity;
	}

}
