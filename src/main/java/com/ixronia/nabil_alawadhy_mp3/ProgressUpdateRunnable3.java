/*
 * Copies the service's playback position into the seek bar and the time text, then posts
 * activity.progressRunnable again one second later while the service is playing, so the loop ends
 * once playback stops.
 */
package com.ixronia.nabil_alawadhy_mp3;

// Runnable (progress update loop)
final class ProgressUpdateRunnable3 implements Runnable {
    final Audio66792 activity;

    ProgressUpdateRunnable3(Audio66792 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.audioService != null) {
            if (activity.seekBar != null) {
                final int position = activity.audioService.getPosition();
                // A position of -1 is shown as the text 0:00 rather than being formatted.
                if (position != -1) {
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTimeText(TimeFormatter.format(position));
                } else {
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTimeText("0:00");
                }
                if (activity.audioService.isPlaying()) {
                    activity.seekBar.postDelayed(activity.progressRunnable, 1000); // 1 second
                }
            }
        }
    }
}
