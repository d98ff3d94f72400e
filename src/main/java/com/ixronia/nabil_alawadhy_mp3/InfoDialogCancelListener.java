package com.ixronia.nabil_alawadhy_mp3;

import android.content.DialogInterface;

/**
 * Listener for cancel event of the track info wait dialog. Cancels the pending
 * track info task.
 * 
 */
final class InfoDialogCancelListener implements DialogInterface.OnCancelListener {
	/**
	 * Cancelling the wait dialog interrupts the running track info task.
	 */
	final Audio66412 owner;
    InfoDialogCancelListener(final Audio66412 o) {
    	this.owner = o;
    }

    /* (non-Javadoc)
     * @see android.content.DialogInterface.OnCancelListener#onCancel(android.content.DialogInterface)
     */
	@Override
	public final void onCancel(DialogInterface dialog) {
		// With no task, nothing is reset and dialog 3 is not removed here.
		if (owner.trackInfoTask != null) {
			owner.trackInfoTask.cancel(true);
			owner.resetTrackInfoFlags();
			owner.clearTrackInfoState();
			owner.removeDialog(3);

		}

	}

}
