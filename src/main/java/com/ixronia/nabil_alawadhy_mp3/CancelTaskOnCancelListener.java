package com.ixronia.nabil_alawadhy_mp3;

import android.content.DialogInterface;

/**
 * Cancels an in-progress track info loading task when the loading dialog is cancelled
 * before loading completes.
 */
final class CancelTaskOnCancelListener implements DialogInterface.OnCancelListener {
	final Audio66790 activity;
	CancelTaskOnCancelListener(Audio66790 activity) {
		this.activity = activity;
	}
	@Override
	public final void onCancel(DialogInterface dialogInterface) {
		// With no task running, a cancel leaves the loading dialog and the track info untouched.
		if (activity.infoLoadingTask != null) {
			// Cancel the running track info task, interrupting it if needed.
			activity.infoLoadingTask.cancel(true /*interrupt*/);
			Audio66790.clearTrackInfo(activity);
			Audio66790.resetTrackInfoLoading(activity);
			
			activity.removeDialog(3);
		}
	}
}
