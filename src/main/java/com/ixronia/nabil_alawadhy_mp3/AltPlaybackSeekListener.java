/*
 * Passes user drags of the seek bar to the audio service; changes made from code (fromUser false)
 * and drags with no service bound are ignored.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.widget.SeekBar;

final class AltPlaybackSeekListener implements SeekBar.OnSeekBarChangeListener {
    AltPlaybackSeekListener(Audio66775 activity) {
        this.audio = activity;
    }

    final Audio66775 audio;

    @Override
    public final void onProgressChanged(android.widget.SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            if (this.audio.audioService != null) {
                // Seeks only when the service is playing this activity's playlist, but the time
                // label follows the drag in either case.
                if (this.audio.isPlayingCurrentPlaylist()) {
                    this.audio.audioService.seekTo(progress);
                }
                this.audio.showCurrentTime(TimeFormatter.format(progress));
            }
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
