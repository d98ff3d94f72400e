package com.ixronia.nabil_alawadhy_mp3;

// Runnable (progress update loop)
final class ProgressUpdateRunnable3 implements Runnable {
    /**
     * Updates the seek bar every second while playing.
     */
    final Audio66793 activity;

    ProgressUpdateRunnable3(Audio66793 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.audioService != null) {
            if (activity.seekBar != null) {
                final int position = activity.audioService.getPosition();
                // -1 means no position; the label then shows "0:00".
                if (position != -1) {
                    activity.seekBar.setProgress(position);
                    activity.timeField.setText(Audio66793.formatTime(position));
                } else {
                    activity.seekBar.setProgress(position);
                    activity.timeField.setText("0:00");
                }
                // Reposts only while playing, so pausing or stopping ends the loop.
                if (activity.audioService.isPlaying()) {
                    activity.seekBar.postDelayed(activity.progressRunnable, 1000); // 1 second
                }
            } else {
                // With no seek bar yet, controls are bound instead, and the loop is not reposted.
                activity.bindControls();
            }
        }
    }
}
