package com.ixronia.nabil_alawadhy_mp3;

final class Audio66780ProgressUpdater implements Runnable {

    final Audio66780 player;

    Audio66780ProgressUpdater(final Audio66780 player) {
        this.player = player;
    }

    /**
     * Without a seek bar (dropped in onStop), it stops. A position of -1 shows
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
            player.setCurrentTimeText("0:00");
        } else {
            player.seekBar.setProgress(position);
            final String currentTime =
                    TimeFormatter.format(position);
            player.setCurrentTimeText(currentTime);
        }
        if (player.audioService.isPlaying()) {
            player.seekBar.postDelayed(player.progressRunnable, 1000);
        }
        return;
    }

}
