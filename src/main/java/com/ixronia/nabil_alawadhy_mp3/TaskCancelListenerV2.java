package com.ixronia.nabil_alawadhy_mp3;

import android.content.DialogInterface;

/**
 * On dialog cancel, stops a running info load task with interruption allowed, clears the task,
 * ends the loading state and removes dialog 3; with no task it does nothing.
 */
final class TaskCancelListenerV2
        implements DialogInterface.OnCancelListener {
    final Audio66785 activity;

    TaskCancelListenerV2(Audio66785 audio66785) {
        this.activity = audio66785;
    }

    public final void onCancel(DialogInterface dialogInterface) {
        if (this.activity.infoLoadTask != null) {
            this.activity.infoLoadTask.cancel(true);
            this.activity.clearTrackInfoTask();
            this.activity.endTrackInfoLoading();
            this.activity.removeDialog(3);
        }
    }
}
