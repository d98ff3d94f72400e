package com.ixronia.nabil_alawadhy_mp3;

import android.view.View;

/**
 * Runnable that toggles the visibility of the current time view to make it blink.
 * 
 */
final class BlinkRunnable2 implements Runnable {
	/**
	 * Each run flips blinkVisible, so posting it again and again gives the blink.
	 */
	final Audio66412 owner;
    BlinkRunnable2(Audio66412 o) {
    	this.owner = o;
    }

	@Override
	public final void run() {
		if (owner.timeCurrentView != null) {
			// The view shown matches the flag value before it is flipped.
			if (owner.blinkVisible) {
				owner.timeCurrentView.setVisibility(View.VISIBLE);
			} else {
				owner.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			owner.blinkVisible = !owner.blinkVisible;
		}
	}

}
