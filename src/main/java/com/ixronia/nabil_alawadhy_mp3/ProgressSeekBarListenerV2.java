/*
 * Reacts only to user drags of the seek bar while a service is bound. The time label follows the
 * thumb, but the service seeks only when isPlaybackActive() is true; touch start and stop do
 * nothing.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.widget.SeekBar;

final class ProgressSeekBarListenerV2
        implements SeekBar.OnSeekBarChangeListener {
    final Audio66785 activity;

    ProgressSeekBarListenerV2(Audio66785 audio66785) {
        this.activity = audio66785;
    }

    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && this.activity.audioService != null) {
            if (this.activity.isPlaybackActive()) {
                this.activity.audioService.seekTo(progress);
            }
            this.activity.setCurrentTimeText(TimeFormatter.format(progress));
        }
    }

    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
