/*
 * Clears the activity's showingTrackInfo flag on any button click in the dialog it is set on;
 * which is ignored.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.content.DialogInterface;

final class AltTrackInfoDialogClickListener implements DialogInterface.OnClickListener {
    AltTrackInfoDialogClickListener(Audio66775 activity) {
        this.audio = activity;
    }

    final Audio66775 audio;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.audio.showingTrackInfo = false;
    }
}
