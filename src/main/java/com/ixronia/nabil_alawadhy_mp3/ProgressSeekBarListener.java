/*
 * Reacts only to user drags of the seek bar while a service is bound. The time label follows the
 * thumb, but the service seeks only when isPlayingCurrentPlaylist() is true; touch start and stop
 * do nothing.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.widget.SeekBar;

final class ProgressSeekBarListener
implements SeekBar.OnSeekBarChangeListener {
    final Audio66773 activity;

    ProgressSeekBarListener(Audio66773 audio66773) {
        this.activity = audio66773;
    }

    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && this.activity.audioService != null) {
            if (this.activity.isPlayingCurrentPlaylist()) {
                this.activity.audioService.seekTo(progress);
            }
            this.activity.setCurrentTime(TimeFormatter.format(progress));
        }
    }

    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
