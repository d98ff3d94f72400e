/*
 * Toggles the activity's current-time view between visible and invisible on each run, flipping the
 * shared blinkVisible flag so successive runs alternate; while that view is null, nothing changes.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.view.View;

final class BlinkRunnable3
implements Runnable {
    final Audio66785 activity;

    BlinkRunnable3(Audio66785 audio66785) {
        this.activity = audio66785;
    }

    public final void run() {
        if (this.activity.currentTimeView != null) {
            if (this.activity.blinkVisible) {
                this.activity.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.activity.currentTimeView.setVisibility(View.INVISIBLE);
            }
            this.activity.blinkVisible = !this.activity.blinkVisible;
        }
    }
}
