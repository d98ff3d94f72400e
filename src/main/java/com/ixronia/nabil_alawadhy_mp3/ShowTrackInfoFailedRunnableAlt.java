/*
 * Removes dialog 3 of an Audio66793 activity and shows the unable_to_get_track_info message as a
 * long toast, which needs to run on the UI thread.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.widget.Toast;

// Runnable (show track info failed)
final class ShowTrackInfoFailedRunnableAlt implements Runnable {
    final Audio66793 activity;

    ShowTrackInfoFailedRunnableAlt(Audio66793 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
