/*
 * Scrolls the given view to the activity's infoScrollY at x 0, reading the value when run rather
 * than when constructed.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.widget.ScrollView;

final class ScrollToPositionRunnableV2
        implements Runnable {
    final Audio66785 activity;
    final ScrollView scrollView;

    ScrollToPositionRunnableV2(Audio66785 audio66785, ScrollView scrollView) {
        this.activity = audio66785;
        this.scrollView = scrollView;
    }

    public final void run() {
        this.scrollView.scrollTo(0, this.activity.infoScrollY);
    }
}
