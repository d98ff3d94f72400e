/*
 * Each run toggles the player's current-time view between visible and invisible, then flips
 * blinkVisible for the next run. Posting it repeatedly produces a blink, and the task is a no-op
 * while the view is null.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.view.View;

final class Audio66782BlinkTask implements Runnable {

    final Audio66782 player;

    Audio66782BlinkTask(final Audio66782 player) {
        this.player = player;
    }

    @Override
    public void run() {
        if (player.currentTimeView != null) {
            if (player.blinkVisible) {
                player.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                player.currentTimeView.setVisibility(View.INVISIBLE);
            }
            player.blinkVisible = !player.blinkVisible;
        }
        return;
    }

}
