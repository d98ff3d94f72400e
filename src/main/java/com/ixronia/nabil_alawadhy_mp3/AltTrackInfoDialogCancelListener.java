/*
 * Clears the activity's showingTrackInfo flag when the dialog it is registered on is cancelled, so
 * the info no longer counts as showing.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.content.DialogInterface;

final class AltTrackInfoDialogCancelListener implements DialogInterface.OnCancelListener {
    AltTrackInfoDialogCancelListener(Audio66775 activity) {
        this.audio = activity;
    }

    final Audio66775 audio;

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.audio.showingTrackInfo = false;
    }
}
