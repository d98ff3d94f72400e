/*
 * Scrolls the given ScrollView to x 0 and audio.trackInfoScrollY, read when the task runs rather
 * than when it is built.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.widget.ScrollView;

final class ScrollToPositionTask2 implements Runnable {
	
	final Audio66782 audio;
	final ScrollView view;
	
	
	ScrollToPositionTask2(Audio66782 audio, ScrollView view) {
		this.audio = audio;
		this.view = view;
		return;	
	} // End Constructor
	
	
	@Override
	public final void run() {
		view.scrollTo(0, audio.trackInfoScrollY);
		return;
	} // End run method
	
} // End class ScrollToPositionTask2
