/*
 * Clears audio.showingTrackInfo on any button click of the dialog, whichever button, for the
 * activity type Audio66782.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.content.DialogInterface;

final class DismissFlagOnClick implements DialogInterface.OnClickListener {
	
	final Audio66782 audio;
	
	
	DismissFlagOnClick(Audio66782 audio) {
		this.audio = audio;
	} // End Constructor
	
	
	@Override
	public final void onClick(final DialogInterface dialog, final int didWhich) {
		audio.showingTrackInfo = false;
	} // End onClick method
	
} // End class DismissFlagOnClick
