/*
 * For an Audio66793 activity, a cancel with a task present cancels it with interruption allowed,
 * releases the orientation lock, and removes the ring dialog and dialog 3.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;

// Dialog cancel listener for TrackInfoDialog (cancels trackInfoTask if set)
final class TrackInfoCancelListenerAlt implements DialogInterface.OnCancelListener {
    final Audio66793 activity;

    TrackInfoCancelListenerAlt(Audio66793 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Without a task the cancel has no further effect.
        if (activity.trackInfoTask != null) {
            activity.trackInfoTask.cancel(true);
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            activity.dismissTrackInfoRingDialog();
            activity.removeDialog(3);
        }
    }
}
