/*
 * When the dialog it listens to is cancelled and a track-info task exists, cancels that task with
 * interruption allowed, releases the orientation lock, and removes the ring dialog and dialog 3.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;

// Dialog cancel listener for TrackInfoDialog (cancels trackInfoTask if set)
final class TrackInfoCancelListener2 implements DialogInterface.OnCancelListener {
    final Audio66792 activity;

    TrackInfoCancelListener2(Audio66792 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no task set, a cancel does nothing more.
        if (activity.trackInfoTask != null) {
            activity.trackInfoTask.cancel(true);
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            activity.dismissTrackInfoRingDialog();
            activity.removeDialog(3);
        }
    }
}
