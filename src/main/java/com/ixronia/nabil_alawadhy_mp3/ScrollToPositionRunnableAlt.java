/*
 * Scrolls the given view to x 0 and the Audio66793 activity's trackInfoScrollY, which is read when
 * the runnable runs, not when it is built.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.widget.ScrollView;

// Runnable (scroll to saved position)
final class ScrollToPositionRunnableAlt implements Runnable {
    final Audio66793 activity;
    final ScrollView scrollView;

    ScrollToPositionRunnableAlt(Audio66793 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
