/*
 * Scrolls the given view to the activity's trackInfoScrollY at x 0, reading the value when run
 * rather than when constructed.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.widget.ScrollView;

final class ScrollToPositionRunnable2
implements Runnable {
    final Audio66773 activity;
    final ScrollView scrollView;

    ScrollToPositionRunnable2(Audio66773 audio66773, ScrollView scrollView) {
        this.activity = audio66773;
        this.scrollView = scrollView;
    }

    public final void run() {
        this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
    }
}
