/*
 * Clears the showingTrackInfo flag of an Audio66793 activity when the dialog it is attached to is
 * cancelled, for example with the back key.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.content.DialogInterface;

// Dialog cancel listener for InfoDialog (showingTrackInfo = false)
final class InfoDialogCancelListenerAlt implements DialogInterface.OnCancelListener {
    final Audio66793 activity;

    InfoDialogCancelListenerAlt(Audio66793 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
