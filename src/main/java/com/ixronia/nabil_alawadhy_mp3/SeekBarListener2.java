package com.ixronia.nabil_alawadhy_mp3;

import android.widget.SeekBar;

/**
 * Seeks playback as the user drags the seek bar.
 */
final class SeekBarListener2 implements SeekBar.OnSeekBarChangeListener {
	
	final Audio66778 activity;
	
	SeekBarListener2(final Audio66778 activity) {
		this.activity = activity;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Only react to user changes while the audio service is bound;
		// the actual seek also requires a playing playlist.
		if (fromUser && activity.audioService != null) {
			// When no playlist is playing, only the time label follows the drag.
			if (activity.isPlayingPlaylist()) {
				activity.audioService.seekTo(progress);
			}

			activity.setCurrentTime(Audio66778.formatTime(progress));
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
	}
}
