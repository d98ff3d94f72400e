/*
 * Copies the playback position from the owner's audio service into the seek bar and the
 * current-time text, and reposts owner.progressUpdater one second later while the service reports
 * that it is playing.
 */
package com.ixronia.nabil_alawadhy_mp3;

/**
 * Progress updater for seek bar.
 * 
 */
final class ProgressUpdater implements Runnable {
	final Audio66412 owner;
    ProgressUpdater(final Audio66412 owner) {
    	this.owner = owner;
    }

	@Override
	public final void run() {
		if (owner.audioService != null) {
			if (owner.seekBar != null) {
				int position = owner.audioService.getPosition();
				if (position != -1) {
					owner.seekBar.setProgress(position);
					final String timeText = TimeFormatter.format(position);
					owner.setCurrentTime(timeText);
				} else {
					// A position of -1 still goes to the seek bar, but the text shows 0:00 instead
					// of being formatted.
					owner.seekBar.setProgress(position);
					owner.setCurrentTime("0:00");
				}

				// Refresh again in a second while playing
				if (owner.audioService.isPlaying()) {
					owner.seekBar.postDelayed(owner.progressUpdater, 1000);
				}
			}
		}
	}
}
