/*
 * Each run shows or hides audio.blinkView by the current blinkVisible flag, then flips the flag;
 * while the view is null it does nothing.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.view.View;

final class BlinkIndicatorTask implements Runnable {
	
	final Audio66783 audio;
	
	
	BlinkIndicatorTask(Audio66783 audio) {
		this.audio = audio;
		return;	
	} // End Constructor
	
	
	@Override
	public final void run() {
		if (audio.blinkView != null) {
			if (audio.blinkVisible) {
				audio.blinkView.setVisibility(View.VISIBLE);
			} else {
				audio.blinkView.setVisibility(View.INVISIBLE);
			}
			
			// Flipped after use, so the next run applies the opposite visibility.
			audio.blinkVisible = !audio.blinkVisible;
		}
		return;
	} // End run method
	
} // End class BlinkIndicatorTask
