/*
 * Clears the activity's showingTrackInfo flag when any button of the dialog it is attached to is
 * clicked; which button is ignored.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.content.DialogInterface;

final class DialogOkReset
implements DialogInterface.OnClickListener {
    final Audio66785 activity;

    DialogOkReset(Audio66785 audio66785) {
        this.activity = audio66785;
    }

    public final void onClick(DialogInterface dialogInterface, int which) {
        this.activity.showingTrackInfo = false;
    }
}
