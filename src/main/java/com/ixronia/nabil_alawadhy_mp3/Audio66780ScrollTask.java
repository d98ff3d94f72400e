/*
 * Scrolls the given view back to the player's saved vertical offset trackInfoScrollY, with x fixed
 * at 0. The offset is read when the task runs, not when it is created.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.widget.ScrollView;

final class Audio66780ScrollTask implements Runnable {

    final Audio66780 player;

    final ScrollView scrollView;

    Audio66780ScrollTask(final Audio66780 player,
            final ScrollView scrollView) {
        this.player = player;
        this.scrollView = scrollView;
    }

    @Override
    public void run() {
        scrollView.scrollTo(0, player.trackInfoScrollY);
        return;
    }

}
