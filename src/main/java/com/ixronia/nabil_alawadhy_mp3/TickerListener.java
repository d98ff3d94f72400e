/*
 * Toggles the current-time view between visible and invisible on each run, then flips blinkOn, so
 * repeated runs make the label blink. A null view leaves both the view and the phase unchanged.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.view.View;

final class TickerListener implements Runnable {
    TickerListener(Audio66775 activity) {
        this.activity = activity;
    }

    final Audio66775 activity;

    @Override
    public final void run() {
        if (this.activity.timeCurrentView != null) {
            if (this.activity.blinkOn) {
                this.activity.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                this.activity.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            this.activity.blinkOn = !this.activity.blinkOn;
        }
    }
}
