/*
 * When the dialog is cancelled, a running info task is cancelled with interruption and cleared,
 * the request is ended and dialog 3 removed; with no task it does nothing.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.content.DialogInterface;

final class CancelInfoTaskOnCancel implements DialogInterface.OnCancelListener {
	
	final Audio66782 audio;
	
	
	CancelInfoTaskOnCancel(Audio66782 audio) {
		this.audio = audio;
	} // End Constructor
	
	
	@Override
	public final void onCancel(final DialogInterface dialog) {
		if (audio.infoTask != null) {
			audio.infoTask.cancel(true);
			audio.infoTask = null;
			audio.endTrackInfoRequest();
			audio.removeDialog(3);
		}
	} // End onCancel method
	
} // End class CancelInfoTaskOnCancel
