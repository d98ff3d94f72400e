/*
 * Removes dialog 3 and shows a long toast saying track info could not be fetched; trackInfoShown
 * and the load task are not touched.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.widget.Toast;

final class TrackInfoErrorToastRunnable implements Runnable {
    TrackInfoErrorToastRunnable(Audio66774 activity) {
        this.audio = activity;
    }

    final Audio66774 audio;

    @Override
    public final void run() {
        this.audio.removeDialog(3);
        Toast.makeText(this.audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
