/*
 * Clears showingTrackInfo when a dialog button is clicked; the button index is ignored, so every
 * button acts alike.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.content.DialogInterface;

final class DialogOkListener2 implements DialogInterface.OnClickListener {

	final Audio66778 activity;

	DialogOkListener2(final Audio66778 activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Acknowledge the info dismiss.
		activity.showingTrackInfo = false;
	}

}
