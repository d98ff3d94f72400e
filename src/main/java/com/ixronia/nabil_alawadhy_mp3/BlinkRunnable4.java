package com.ixronia.nabil_alawadhy_mp3;

import android.view.View;

/**
 * Toggles the visibility of the current time view so that it blinks.
 */
final class BlinkRunnable4 implements Runnable {
	
	final Audio46762 activity;
	BlinkRunnable4(Audio46762 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		if (activity.currentTimeView != null) {
			// The flag holds the state for this tick and is then inverted, so repeated runs
			// alternate visible and invisible.
			if (activity.blinkVisible) {
				activity.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				activity.currentTimeView.setVisibility(View.INVISIBLE);
			}
			activity.blinkVisible = !activity.blinkVisible;
		}
	}
}
