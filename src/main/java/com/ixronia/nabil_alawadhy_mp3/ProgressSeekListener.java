package com.ixronia.nabil_alawadhy_mp3;

import android.widget.SeekBar;

/**
 * Seeks the playback and updates the current time when the user moves the seek bar.
 * 
 */
final class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {
    /**
     * Only changes made by the user seek; progress set in code is ignored.
     */
    final Audio66412 owner;

    ProgressSeekListener(final Audio66412 o) {
        this.owner = o;
    }

    /* (non-Javadoc)
     * @see android.widget.SeekBar.OnSeekBarChangeListener#onProgressChanged(android.widget.SeekBar, int, boolean)
     */
	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            if (owner.audioService != null) {
                // If we are on the same playlist that is being seeked set new seek
                if (owner.isServicePlayingThisPlaylist()) {
                    owner.audioService.seekTo(progress);
                }
				// Progress is taken as the playback position, in the same unit as
				// audioService.getPosition().
				final String timeText = TimeFormatter.format(progress);
				owner.setCurrentTime(timeText);
            }
        }
    }

    /* (non-Javadoc)
     * @see android.widget.SeekBar.OnSeekBarChangeListener#onStartTrackingTouch(android.widget.SeekBar)
     */
    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    /* (non-Javadoc)
     * @see android.widget.SeekBar.OnSeekBarChangeListener#onStopTrackingTouch(android.widget.SeekBar)
     */
    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
