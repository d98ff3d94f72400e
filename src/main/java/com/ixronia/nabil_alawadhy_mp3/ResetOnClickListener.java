package com.ixronia.nabil_alawadhy_mp3;

import android.content.DialogInterface;

/**
 * Clears {@code showingTrackInfo} when a button of the "Track Info" dialog is pressed.
 */
final class ResetOnClickListener implements DialogInterface.OnClickListener {
	final Audio46762 activity;
	ResetOnClickListener(Audio46762 activity) {
		this.activity = activity;
	}
	@Override
	public final void onClick(DialogInterface dialogInterface, int arg1) {
		// The button index is ignored; every button clears the flag.
		activity.showingTrackInfo = false;
	}
}
