/*
 * Removes dialog 3 and shows a long toast saying track info is unavailable; unlike
 * TrackInfoErrorRunnable4, it opens no info dialog.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.widget.Toast;

final class TrackInfoFailedRunnable
implements Runnable {
    final Audio66785 activity;

    TrackInfoFailedRunnable(Audio66785 audio66785) {
        this.activity = audio66785;
    }

    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
