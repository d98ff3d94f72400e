/*
 * Clears the activity's showingTrackInfo flag when the info dialog is cancelled, so the info no
 * longer counts as showing.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.content.DialogInterface;

final class DialogCancelListener3 implements DialogInterface.OnCancelListener {

	final Audio66778 activity;

	DialogCancelListener3(final Audio66778 activity) {
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		// Acknowledge the info dismiss.
		activity.showingTrackInfo = false;
	}
}
