package com.ixronia.nabil_alawadhy_mp3;

final class Audio66782ProgressUpdater implements Runnable {

    final Audio66782 player;

    Audio66782ProgressUpdater(final Audio66782 player) {
        this.player = player;
    }

    /**
     * Without a seek bar (cleared in onStop), it does nothing. A position of -1 shows
     * "0:00". It reschedules itself every second only while audio is playing.
     */
    @Override
    public void run() {
        if (player.audioService == null) {
            return;
        }
        if (null == player.seekBar) {
            return;
        }
        final int position = player.audioService.getPosition();
        if (-1 == position) {
            player.seekBar.setProgress(position);
            player.setCurrentTime("0:00");
        } else {
            player.seekBar.setProgress(position);
            final String currentTime =
                    TimeFormatter.format(position);
            player.setCurrentTime(currentTime);
        }
        if (player.audioService.isPlaying()) {
            player.seekBar.postDelayed(player.progressUpdater, 1000);
        }
        return;
    }

}
