/*
 * Removes dialog 3 and shows a long toast saying the track info could not be obtained.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.widget.Toast;

final class UnableToGetInfoToast implements Runnable {

	final Audio66778 activity;

	UnableToGetInfoToast(final Audio66778 activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

}
