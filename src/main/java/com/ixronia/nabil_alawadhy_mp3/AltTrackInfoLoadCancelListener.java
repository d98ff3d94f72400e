/*
 * Cancelling the dialog it is set on stops the running trackInfoTask with interruption, clears it,
 * ends the load and removes dialog 3.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.content.DialogInterface;

final class AltTrackInfoLoadCancelListener implements DialogInterface.OnCancelListener {
    AltTrackInfoLoadCancelListener(Audio66775 activity) {
        this.audio = activity;
    }

    final Audio66775 audio;

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no task in progress the cancel does nothing, and dialog 3 is not removed.
        if (this.audio.trackInfoTask != null) {
            this.audio.trackInfoTask.cancel(true);
            this.audio.clearTrackInfoTask();
            this.audio.endTrackInfoLoad();
            this.audio.removeDialog(3);
        }
    }
}
