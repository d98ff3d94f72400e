package com.ixronia.nabil_alawadhy_mp3;

import android.content.DialogInterface;

/**
 * On dialog cancel, stops a running track info task with interruption allowed, resets the
 * activity's related flags and state, and removes dialog 3; with no task it does nothing.
 */
final class TaskCancelListener
implements DialogInterface.OnCancelListener {
    final Audio66773 activity;

    TaskCancelListener(Audio66773 audio66773) {
        this.activity = audio66773;
    }

    public final void onCancel(DialogInterface dialogInterface) {
        if (this.activity.trackInfoTask != null) {
            this.activity.trackInfoTask.cancel(true);
            this.activity.resetTrackInfoFlags();
            this.activity.clearTrackInfoState();
            this.activity.removeDialog(3);
        }
    }
}
