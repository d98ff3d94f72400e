/*
 * Same flow for an Audio66793 activity: it fills the track-info fields from the loaded metadata,
 * refreshes the views and shows dialog 2 after removing dialog 3 and the ring dialog.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.content.pm.ActivityInfo;

// Track info callback: shows the info dialog once metadata has loaded
final class MetadataTrackInfoCallbackAlt implements MetadataCallback2 {
    final Audio66793 activity;
    final AudioItem item;

    MetadataTrackInfoCallbackAlt(Audio66793 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(final TrackMetadata info) {
        activity.removeDialog(3);
        activity.dismissTrackInfoRingDialog();
        activity.trackInfoTitle = item.getTitle();
        // When info is null, artist, album and year are set to empty strings rather than kept from
        // an earlier track.
        if (info != null) {
            activity.trackInfoArtist = info.getArtist();
            activity.trackInfoAlbum  = info.getAlbum();
            activity.trackInfoYear   = info.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        // This activity takes the item's getDetails() text into trackInfoDetail; there is no
        // description field here.
        activity.trackInfoDetail = item.getDetails();
        activity.updateTrackInfoViews();
        activity.showingTrackInfo = true;
        // UNSPECIFIED releases the orientation lock so the screen can rotate again.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        activity.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
    }
}
