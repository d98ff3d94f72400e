/*
 * Reacts to seek bar changes made by the user. It seeks the audio service only when the player's
 * playlist is the one playing, and it always updates the time label, so dragging while another
 * playlist plays moves only the label.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.widget.SeekBar;

final class Audio66780SeekListener implements
        SeekBar.OnSeekBarChangeListener {

    final Audio66780 player;

    Audio66780SeekListener(final Audio66780 player) {
        this.player = player;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {
        // Progress changes set from code arrive with fromUser false and are ignored here, as they
        // are whenever no audio service is bound.
        if (fromUser && player.audioService != null) {
            if (player.isPlayingPlaylist()) {
                player.audioService.seekTo(progress);
            }
            String currentTime = TimeFormatter.format(progress);
            player.setCurrentTimeText(currentTime);
        }
        return;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // nothing to do
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // nothing to do
    }

}
