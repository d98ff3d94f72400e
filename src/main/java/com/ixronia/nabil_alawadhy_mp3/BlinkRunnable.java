package com.ixronia.nabil_alawadhy_mp3;

/**
 * Toggles the current-time view between visible (0) and invisible (4) each time it runs, giving a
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
				activity.timeCurrentView.setVisibility(0);
			} else {
				activity.timeCurrentView.setVisibility(4);
			}
			// The flag is flipped on every run, so successive runs alternate.
			activity.blinkVisible = (!activity.blinkVisible);
		}
	}
}
