/*
 * Scrolls the given view to x 0 and the activity's trackInfoScrollY, read when run executes rather
 * than when the task is built.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.widget.ScrollView;

final class ScrollToTopTask implements Runnable {
    ScrollToTopTask(Audio46760 activity, ScrollView scrollView) {
        this.audio = activity;
        this.view = scrollView;
    }

    final Audio46760 audio;
    final ScrollView view;

    @Override
    public final void run() {
        this.view.scrollTo(0, this.audio.trackInfoScrollY);
    }
}
