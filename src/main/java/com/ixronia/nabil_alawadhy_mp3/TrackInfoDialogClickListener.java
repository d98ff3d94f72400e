package com.ixronia.nabil_alawadhy_mp3;

import android.content.DialogInterface;

/**
 * Clears the shown flag when a track info dialog button is pressed.
 */
final class TrackInfoDialogClickListener implements DialogInterface.OnClickListener {
    TrackInfoDialogClickListener(Audio66774 activity) {
        this.audio = activity;
    }

    final Audio66774 audio;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.audio.trackInfoShown = false;
    }
}
