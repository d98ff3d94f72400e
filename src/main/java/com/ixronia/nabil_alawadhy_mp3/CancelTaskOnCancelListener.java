package com.ixronia.nabil_alawadhy_mp3;

import android.content.DialogInterface;

/**
 * Cancels an in-progress track info loading task when the loading dialog is cancelled
 * before loading completes.
 */
final class CancelTaskOnCancelListener implements DialogInterface.OnCancelListener {
	final Audio46762 activity;
	CancelTaskOnCancelListener(Audio46762 activity) {
		this.activity = activity;
	}
	@Override
	public final void onCancel(DialogInterface dialogInterface) {
		// With no task running, a cancel leaves the loading dialog and the track info untouched.
		if (activity.trackInfoTask != null) {
			// Cancel the running track info task, interrupting it if needed.
			activity.trackInfoTask.cancel(true /*interrupt*/);
			Audio46762.clearTrackInfo(activity);
			Audio46762.resetTrackInfoLoading(activity);
			
			activity.removeDialog(3);
		}
	}
}
