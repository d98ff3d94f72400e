/*
 * Closes dialog 3 and shows the unable_to_get_track_info string as a long toast over the
 * Audio66782 activity.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.widget.Toast;

final class UnableToGetInfoToast2 implements Runnable {
	
	final Audio66782 audio;
	
	
	UnableToGetInfoToast2(Audio66782 audio) {
		this.audio = audio;
		return;	
	} // End Constructor
	
	
	@Override
	public final void run() {
		audio.removeDialog(3);
		Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
		return;
	} // End run method
	
} // End class UnableToGetInfoToast2
