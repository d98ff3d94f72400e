/*
 * Clears the showingTrackInfo flag of an Audio66793 activity when the dialog's button is clicked,
 * for any value of which.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.content.DialogInterface;

// Dialog OK listener for InfoDialog (showingTrackInfo = false)
final class InfoDialogOkListenerAlt implements DialogInterface.OnClickListener {
    final Audio66793 activity;

    InfoDialogOkListenerAlt(Audio66793 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }
}
