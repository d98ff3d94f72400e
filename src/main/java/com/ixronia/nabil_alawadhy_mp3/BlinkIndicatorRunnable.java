/*
 * Toggles the visibility of the activity's current-time view each time it runs, so posting it
 * again and again makes the time text blink.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.view.View;

// Runnable (toggles the blink indicator view)
final class BlinkIndicatorRunnable implements Runnable {
    final Audio66792 activity;

    BlinkIndicatorRunnable(Audio66792 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.timeCurrentView != null) {
            if (activity.blinkVisible) {
                activity.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                activity.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            // Flipped after it is used, so the next run applies the opposite visibility; nothing
            // changes while the view is null.
            activity.blinkVisible = !activity.blinkVisible;
        }
    }
}
