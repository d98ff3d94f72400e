/*
 * Clears Audio66412's showingTrackInfo flag when the dialog it listens to is cancelled, the same
 * effect DialogOkListener has on a button click.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.content.DialogInterface;

final class DialogCancelListener2 implements DialogInterface.OnCancelListener {
    final Audio66412 owner;

    DialogCancelListener2(Audio66412 o) {
    	this.owner = o;
    }

    /* (non-Javadoc)
     * @see android.content.DialogInterface.OnCancelListener#onCancel(android.content.DialogInterface)
     */
    @Override
    public final void onCancel(DialogInterface dialog) {
    	owner.showingTrackInfo = false;
    }

}
