package com.ixronia.nabil_alawadhy_mp3;

import android.widget.SeekBar;

/**
 * Handles manual seek-bar changes: seeks {@link AudioService} to the new position when the
 * activity's playlist is playing and updates the position label. Uses {@code fromUser} to
 * skip programmatic progress updates.
 */
final class ProgressSeekListener2 implements SeekBar.OnSeekBarChangeListener {
	final Audio46762 activity;
	ProgressSeekListener2(Audio46762 activity) {
		this.activity = activity;
	}
	@Override
	public final void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
		// Programmatic setProgress calls from the updater have fromUser false, so they never cause
		// a seek.
		if (fromUser && activity.audioService != null) {
			// The label follows the thumb even when this playlist is not playing, but the service
			// only seeks while it is.
			if (activity.isPlaybackOfPlaylist()) {
				activity.audioService.seekTo(progress);
			}
			activity.setCurrentTime(TimeFormatter.format(progress));
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar arg0) {
		
	}

	@Override
	public final void onStopTrackingTouch(SeekBar arg0) {
		
	}
}
