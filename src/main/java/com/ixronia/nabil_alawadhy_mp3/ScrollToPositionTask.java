/*
 * Scrolls the given ScrollView to the activity's saved vertical offset with x at zero, reading the
 * offset when run rather than when built.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.widget.ScrollView;

final class ScrollToPositionTask implements Runnable {

	final Audio66778 activity;
	final ScrollView sv;

	ScrollToPositionTask(final Audio66778 activity, final ScrollView sv) {
		this.activity = activity;
		this.sv = sv;
	}

	@Override
	public final void run() {
		sv.scrollTo(0, activity.trackInfoScrollY);
	}

}
