package com.ixronia.nabil_alawadhy_mp3;

/**
 * Updates the seek bar and the current-time text from the service's position. While the service is
 * playing, it reposts the activity's seekUpdateRunnable one second later through the seek bar, so
 * the loop ends once playback stops. A position of -1 is passed to the seek bar unchanged, and the
 * time is shown as 0:00.
 */
final class ProgressRunnable
	implements Runnable
{
	final Audio46760 activity;

	ProgressRunnable(Audio46760 activity)
	{
		this.activity = activity;
	}

	/**
	 * @see java.lang.Runnable#run()
	 */
	public final void run()
	{
		if (activity.audioService == null) {
			return;
		}

		if (activity.seekBar != null)
		{
			int progress = activity.audioService.getPosition();
			if (progress != -1)
			{
				activity.seekBar.setProgress(progress);
				activity.setCurrentTimeText(TimeFormatter.format(progress));
			}
			else
			{
				activity.seekBar.setProgress(progress);
				activity.setCurrentTimeText("0:00");
			}
			if (activity.audioService.isPlaying()) {
				activity.seekBar.postDelayed(activity.seekUpdateRunnable, 1000L);
			}
		}
	}
}
