/*
 * Error path for an Audio66793 activity: it clears dialog 3 and the ring dialog, releases the
 * orientation lock, then shows dialog 2 with only the item's title and details.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.content.pm.ActivityInfo;

// Runnable (track info error)
final class TrackInfoErrorRunnableAlt implements Runnable {
    final Audio66793 activity;
    final AudioItem item;

    TrackInfoErrorRunnableAlt(Audio66793 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.dismissTrackInfoRingDialog();
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        activity.trackInfoTitle = item.getTitle();
        // Artist, album, year and stream summary are emptied so no values from an earlier track
        // remain.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDetail = item.getDetails();
        activity.updateTrackInfoViews();
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
