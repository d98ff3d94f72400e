/*
 * Clears the activity's showingTrackInfo flag when the dialog it is attached to is cancelled, for
 * example with the back key.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.content.DialogInterface;

final class DialogCancelReset
implements DialogInterface.OnCancelListener {
    final Audio66785 activity;

    DialogCancelReset(Audio66785 audio66785) {
        this.activity = audio66785;
    }

    public final void onCancel(DialogInterface dialogInterface) {
        this.activity.showingTrackInfo = false;
    }
}
