package com.ixronia.nabil_alawadhy_mp3;

import android.widget.Toast;

/**
 * Dismisses the loading dialog and shows an error Toast when the track info could not be
 * retrieved.
 */
final class TrackInfoFailedToast2 implements Runnable {
	final Audio46762 activity;
	TrackInfoFailedToast2(Audio46762 activity) {
		this.activity = activity;
	}
	@Override
	public final void run() {
		// Dialog 3 is the loading dialog that the other track info handlers also remove.
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
