package com.ixronia.nabil_alawadhy_mp3;

import android.view.View;

/**
 * Runnable that toggles the visibility of the current time view to make it blink.
 * 
 */
final class BlinkRunnableB implements Runnable {
	/**
	 * Each run flips blinkVisible, which drives the blink of timeCurrent.
	 */
	final Audio66773 owner;

	BlinkRunnableB(Audio66773 o) {
		this.owner = o;
	}

	@Override
	public final void run() {
		if (owner.timeCurrent != null) {
			// Visibility follows the flag value before it is flipped.
			if (owner.blinkVisible) {
				owner.timeCurrent.setVisibility(View.VISIBLE);
			} else {
				owner.timeCurrent.setVisibility(View.INVISIBLE);
			}
			owner.blinkVisible = !owner.blinkVisible;
		}
	}

}
