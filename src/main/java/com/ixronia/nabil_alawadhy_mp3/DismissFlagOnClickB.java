/*
 * Clears audio.showingTrackInfo on any button click of the dialog, whichever button, for the
 * activity type Audio66773.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.content.DialogInterface;

final class DismissFlagOnClickB implements DialogInterface.OnClickListener {
	
	final Audio66773 audio;
	
	
	DismissFlagOnClickB(Audio66773 audio) {
		this.audio = audio;
		return;	
	} // End Constructor
	
	
	@Override
	public final void onClick(final DialogInterface dialog, final int viaUser) {
		audio.showingTrackInfo = false;
		return;
	} // End onClick method
	
} // End class DismissFlagOnClickB
