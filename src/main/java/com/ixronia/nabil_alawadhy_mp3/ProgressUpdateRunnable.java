/*
 * Updates the seek bar and time label from the service's position, then reposts the activity's
 * progressUpdater after 1000 ms while the service is playing. A position of -1 shows 0:00. With no
 * service or no seek bar it returns without rescheduling.
 */
package com.ixronia.nabil_alawadhy_mp3;

final class ProgressUpdateRunnable
implements Runnable {
    final Audio66785 activity;

    ProgressUpdateRunnable(Audio66785 audio66785) {
        this.activity = audio66785;
    }

    public final void run() {
        if (this.activity.audioService == null) {
            return;
        }
        if (this.activity.seekBar == null) {
            Audio66785.logStatus();
            return;
        }
        int position = this.activity.audioService.getPosition();
        if (position != -1) {
            this.activity.seekBar.setProgress(position);
            this.activity.setCurrentTimeText(TimeFormatter.format(position));
        } else {
            this.activity.seekBar.setProgress(position);
            this.activity.setCurrentTimeText("0:00");
        }
        if (this.activity.audioService.isPlaying()) {
            this.activity.seekBar.postDelayed(this.activity.progressUpdater, 1000);
        }
    }
}
