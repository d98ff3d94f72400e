/*
 * Copies the service's playback position into the seek bar and the elapsed-time label. While
 * playback continues, it reposts the activity's progressRunnable on the seek bar after 1000 ms, so
 * each tick schedules the next.
 */
package com.ixronia.nabil_alawadhy_mp3;

final class AltProgressRunnable implements Runnable {
    AltProgressRunnable(Audio66775 activity) {
        this.activity = activity;
    }

    final Audio66775 activity;
    @Override
    public final void run() {
        if (this.activity.audioService != null) {
            if (this.activity.seekBar != null) {
                int position = this.activity.audioService.getPosition();
                // A position of -1 is still passed to setProgress, but the label shows 0:00
                // instead of a formatted time.
                if (position != -1) {
                    this.activity.seekBar.setProgress(position);
                    this.activity.showCurrentTime(TimeFormatter.format(position));
                } else {
                    this.activity.seekBar.setProgress(position);
                    this.activity.showCurrentTime("0:00");
                }

                // Once the service stops playing, nothing is reposted and the ticking ends until
                // something posts the runnable again.
                if (this.activity.audioService.isPlaying()) {
                    this.activity.seekBar.postDelayed(this.activity.progressRunnable, 1000);
                }
            }
        }
    }
}
