/*
 * Each run shows or hides blinkView according to blinkVisible, then flips the flag so the next run
 * does the opposite; without a view it does nothing.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.view.View;

final class VisibilityBlinkTask implements Runnable {

	final Audio66778 activity;

	VisibilityBlinkTask(final Audio66778 activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		if (activity.blinkView != null) {
			if (activity.blinkVisible) {
				activity.blinkView.setVisibility(View.VISIBLE);
			} else {
				activity.blinkView.setVisibility(View.INVISIBLE);
			}

			// Example: with the flag true the view becomes visible and the flag turns false.
			activity.blinkVisible = !activity.blinkVisible;
		}
	}

}
