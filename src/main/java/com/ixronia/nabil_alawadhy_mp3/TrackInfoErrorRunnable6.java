/*
 * Error path for track info: after clearing dialog 3 and the ring dialog and releasing the
 * orientation lock, it shows dialog 2 with only the item's own title and description.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.content.pm.ActivityInfo;

// Runnable (track info error)
final class TrackInfoErrorRunnable6 implements Runnable {
    final Audio66792 audio;
    final AudioItem item;

    TrackInfoErrorRunnable6(Audio66792 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        audio.dismissTrackInfoRingDialog();
        audio.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        audio.trackInfoTitle = item.getTitle();
        // The other fields are blanked so nothing from an earlier track stays visible.
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        audio.updateTrackInfoViews();
        audio.showingTrackInfo = true;
        audio.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
