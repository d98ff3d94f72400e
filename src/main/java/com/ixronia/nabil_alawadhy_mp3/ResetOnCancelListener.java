package com.ixronia.nabil_alawadhy_mp3;

import android.content.DialogInterface;

/**
 * Clears {@code showingTrackInfo} when the "Track Info" dialog is cancelled.
 */
final class ResetOnCancelListener implements DialogInterface.OnCancelListener {
	final Audio46762 activity;
	ResetOnCancelListener(Audio46762 activity) {
		this.activity = activity;
	}
	@Override
	public final void onCancel(DialogInterface dialogInterface) {
		// Lets the track info dialog be opened again after it is dismissed.
		activity.showingTrackInfo = false;
	}
}
