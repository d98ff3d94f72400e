/*
 * Clears audio.showingTrackInfo whenever the dialog it listens to is cancelled, for the activity
 * type Audio66782.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.content.DialogInterface;

final class DismissFlagOnCancel implements DialogInterface.OnCancelListener {
	
	final Audio66782 audio;
	
	
	DismissFlagOnCancel(Audio66782 audio) {
		this.audio = audio;
	} // End Constructor
	
	
	@Override
	public final void onCancel(final DialogInterface dialog) {
		audio.showingTrackInfo = false;
	} // End onCancel method
	
} // End class DismissFlagOnCancel
