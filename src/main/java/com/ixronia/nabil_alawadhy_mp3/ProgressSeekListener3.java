/*
 * Acts only on drags of the progress bar by the user: it seeks the audio service when the playlist
 * is playing and, in either case, shows the dragged position as the current time.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.widget.SeekBar;

// Seek bar change listener for progress seek bar
final class ProgressSeekListener3 implements SeekBar.OnSeekBarChangeListener {
    final Audio66792 activity;

    ProgressSeekListener3(Audio66792 activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // setProgress calls made in code arrive with fromUser false, so the update loop's own
        // writes never cause a seek.
        if (fromUser && activity.audioService != null) {
            if (activity.isPlayingPlaylist()) {
                activity.audioService.seekTo(progress);
            }
            activity.setCurrentTimeText(TimeFormatter.format(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        // Not needed
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        // Not needed
    }
}
