package com.ixronia.nabil_alawadhy_mp3;

import android.widget.ScrollView;

/**
 * Scrolls the "Track Info" dialog's {@link ScrollView} to the saved vertical position.
 */
final class ScrollToPositionRunnable3 implements Runnable {
	final ScrollView scrollView;
	final Audio46762 activity;
	ScrollToPositionRunnable3(Audio46762 activity, ScrollView scrollView) {
		this.activity = activity;
		this.scrollView = scrollView;
	}
	@Override
	public final void run() {
		// Meant to be posted so that it runs after layout, when the content is tall enough to
		// scroll to trackInfoScrollY.
		scrollView.scrollTo(0, activity.trackInfoScrollY);
	}
}
