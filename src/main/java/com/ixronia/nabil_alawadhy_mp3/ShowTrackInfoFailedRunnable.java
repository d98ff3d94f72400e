/*
 * Removes dialog id 3 and shows a long toast that track info is unavailable, without touching
 * track info fields or opening dialog id 2.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.widget.Toast;

/**
 * Handles failure case for track info calls.
 * 
 */
final class ShowTrackInfoFailedRunnable implements Runnable {
	final Audio66412 owner;

    ShowTrackInfoFailedRunnable(final Audio66412 o) {
        this.owner = o;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
