package com.ixronia.nabil_alawadhy_mp3;

import android.widget.ScrollView;

/**
 * Restores the scroll position of the track info view.
 * 
 */
final class ScrollToPositionRunnable implements Runnable {
	/**
	 * Posted so the scroll happens after layout; x is always 0.
	 */
	final Audio66412 owner;
	final ScrollView scrollView;

	ScrollToPositionRunnable(final Audio66412 o, final ScrollView aScrollView) {
		this.owner = o;
		this.scrollView = aScrollView;		
	}

	@Override
	public final void run() {
		// The scroll target is read at run time, not when the runnable was built.
		scrollView.scrollTo(0, owner.trackInfoScrollY);
	}

}
