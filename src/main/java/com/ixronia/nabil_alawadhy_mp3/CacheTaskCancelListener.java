/*
 * When the dialog is cancelled and an info task exists, stops that task with interruption,
 * refreshes and resets the track info, then removes dialog 3.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.content.DialogInterface;

final class CacheTaskCancelListener implements DialogInterface.OnCancelListener {

	final Audio66778 activity;

	CacheTaskCancelListener(final Audio66778 activity) {
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		if (activity.infoTask != null) {
			activity.infoTask.cancel(true);
			activity.refreshTrackInfoView();
			activity.resetTrackInfo();
			activity.removeDialog(3);
		}
	}

}
