package com.ixronia.nabil_alawadhy_mp3;

import android.view.View;

/**
 * Toggles the current-time view between visible and invisible each time it runs, giving a
 * blink.
 */
final class BlinkRunnable
	implements Runnable
{
	final Audio46760 activity;

	BlinkRunnable(Audio46760 activity)
	{
		this.activity = activity;
	}

	/**
	 * @see java.lang.Runnable#run()
	 */
	public final void run()
	{
		if (activity.timeCurrentView != null) {
			if (activity.blinkVisible) {
				activity.timeCurrentView.setVisibility(View.VISIBLE);
			} else {
				activity.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			// The flag is flipped on every run, so successive runs alternate.
			activity.blinkVisible = (!activity.blinkVisible);
		}
	}
}
