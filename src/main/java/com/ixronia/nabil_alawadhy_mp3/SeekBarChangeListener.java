/*
 * Sends user drags of the seek bar to the audio service as seekTo positions. Changes made from
 * code are ignored, and nothing happens while no service is bound.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.widget.SeekBar;

final class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
    SeekBarChangeListener(Audio46760 activity) {
        this.audio = activity;
    }

    final Audio46760 audio;

    @Override
    public final void onProgressChanged(android.widget.SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            if (this.audio.audioService != null) {
                // Seeks only when the service is playing this activity's playlist, so a drag never
                // moves playback of another list.
                if (this.audio.isCurrentPlaylistPlaying()) {
                    this.audio.audioService.seekTo(progress);
                }
                // The time label follows the drag even when the service plays another playlist.
                this.audio.setCurrentTimeText(TimeFormatter.format(progress));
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
