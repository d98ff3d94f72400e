/*
 * Clears Audio66412's showingTrackInfo flag when a button of the dialog it listens to is clicked;
 * the button id passed in is ignored.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.content.DialogInterface;

final class DialogOkListener implements DialogInterface.OnClickListener {
    final Audio66412 owner;

    DialogOkListener(Audio66412 o) {
    	this.owner = o;
    }

    /* (non-Javadoc)
     * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
     */
    @Override
    public final void onClick(DialogInterface dialog, int id) {
    	owner.showingTrackInfo = false;
    }
}
