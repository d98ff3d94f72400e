/*
 * On cancel of the dialog it is set on, cancels currentTask with interruption, drops it and
 * pendingTrack, and removes dialog 3; with no task it does nothing.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.content.DialogInterface;

final class ProgressCancelListener implements DialogInterface.OnCancelListener {
    ProgressCancelListener(Audio46760 activity) {
        this.audio = activity;
    }

    final Audio46760 audio;

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (this.audio.currentTask != null) {
            this.audio.currentTask.cancel(true);
            this.audio.currentTask = null;
            this.audio.pendingTrack = null;
            this.audio.removeDialog(3);
        }
    }
}
