/*
 * Clears the activity's showingTrackInfo flag when the dialog this listener is attached to is
 * cancelled, for example with the back key.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.content.DialogInterface;

// Dialog cancel listener for InfoDialog (showingTrackInfo = false)
final class InfoDialogCancelListener2 implements DialogInterface.OnCancelListener {
    final Audio66792 activity;

    InfoDialogCancelListener2(Audio66792 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
