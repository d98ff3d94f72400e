/*
 * Fills the activity's track-info fields from the loaded metadata and the item, refreshes the info
 * views, then shows dialog 2 after removing dialog 3 and the ring dialog.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.content.pm.ActivityInfo;

// Track info callback: shows the info dialog once metadata has loaded
final class MetadataTrackInfoCallback implements MetadataCallback2 {
    final Audio66792 audio;
    final AudioItem item;

    MetadataTrackInfoCallback(Audio66792 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(final TrackMetadata info) {
        audio.removeDialog(3);
        audio.dismissTrackInfoRingDialog();
        audio.trackInfoTitle = item.getTitle();
        // A null result still opens the dialog, with artist, album and year blanked so values from
        // an earlier track do not remain.
        if (info != null) {
            audio.trackInfoArtist = info.getArtist();
            audio.trackInfoAlbum  = info.getAlbum();
            audio.trackInfoYear   = info.getYear();
        } else {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        // The views are refreshed before showDialog, so the dialog opens with the new values.
        audio.updateTrackInfoViews();
        audio.showingTrackInfo = true;
        // UNSPECIFIED releases the orientation lock so the screen can rotate again.
        audio.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        audio.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
    }
}
