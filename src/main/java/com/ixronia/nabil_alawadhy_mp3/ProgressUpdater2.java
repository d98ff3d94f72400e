package com.ixronia.nabil_alawadhy_mp3;

/**
 * Updates the seek bar and the time label from the service position, then repeats every second
 * while playing.
 */
final class ProgressUpdater2 implements Runnable {

	final Audio66778 activity;

	ProgressUpdater2(final Audio66778 activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		if (activity.audioService != null) {
			// With a seek bar, read the position from the audio service.
			if (activity.seekBar != null) {
				final int progress = activity.audioService.getPosition();
				// A position of -1 still goes to the bar, but the label shows "0:00".
				if (progress != -1) {
					activity.seekBar.setProgress(progress);
					activity.setCurrentTime(Audio66778.formatTime(progress));
				} else {
					activity.seekBar.setProgress(progress);
					activity.setCurrentTime("0:00");
				}

				if (activity.audioService.isPlaying()) {
					// It reposts only while playing, so the loop stops once playback pauses or
					// stops.
					activity.seekBar.postDelayed(activity.progressRunnable, 1000L);
				}
			} else {
				// No seek bar: refresh the playback UI instead.
				activity.refreshPlaybackUi();
			}
		}
	}

}
