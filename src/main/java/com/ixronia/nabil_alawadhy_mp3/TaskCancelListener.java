package com.ixronia.nabil_alawadhy_mp3;

import android.content.DialogInterface;

/**
 * Dialog cancel handler that stops the running info task and dismisses dialog 3; it does nothing
 * when no task was started.
 */
final class TaskCancelListener
implements DialogInterface.OnCancelListener {
    final Audio66783 activity;

    TaskCancelListener(Audio66783 audio66783) {
        this.activity = audio66783;
    }

    public final void onCancel(DialogInterface dialogInterface) {
        if (this.activity.infoTask != null) {
            // Passing true lets the task's thread be interrupted.
            this.activity.infoTask.cancel(true);
            Audio66783.access$5100(this.activity);
            Audio66783.access$4400(this.activity);
            this.activity.removeDialog(3);
        }
    }
}
