/*
 * Clears the activity's showingTrackInfo flag when the dialog's button is clicked, whichever
 * button index arrives in which.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.content.DialogInterface;

// Dialog OK listener for InfoDialog (showingTrackInfo = false)
final class InfoDialogOkListener implements DialogInterface.OnClickListener {
    final Audio66792 activity;

    InfoDialogOkListener(Audio66792 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }
}
