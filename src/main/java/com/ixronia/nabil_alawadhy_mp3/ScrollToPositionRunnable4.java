/*
 * Scrolls the given view to x 0 and the activity's trackInfoScrollY; the offset is read when the
 * runnable runs, not when it is built.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.widget.ScrollView;

// Runnable (scroll to saved position)
final class ScrollToPositionRunnable4 implements Runnable {
    final Audio66792 activity;
    final ScrollView scrollView;

    ScrollToPositionRunnable4(Audio66792 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
