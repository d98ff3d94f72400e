/*
 * Clears the activity's trackInfoShown flag when the dialog it is registered on is cancelled, so
 * track info no longer counts as showing.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.content.DialogInterface;

final class TrackInfoDialogCancelListener implements DialogInterface.OnCancelListener {
    TrackInfoDialogCancelListener(Audio66774 activity) {
        this.audio = activity;
    }

    final Audio66774 audio;

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.audio.trackInfoShown = false;
    }
}
