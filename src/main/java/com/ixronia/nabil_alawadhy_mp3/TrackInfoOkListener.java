/*
 * Clears the activity's showingTrackInfo flag on any button click in the dialog it is attached to;
 * which button is ignored.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.content.DialogInterface;

final class TrackInfoOkListener implements DialogInterface.OnClickListener {
    TrackInfoOkListener(Audio46760 activity) {
        this.audio = activity;
    }

    final Audio46760 audio;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.audio.showingTrackInfo = false;
    }
}
