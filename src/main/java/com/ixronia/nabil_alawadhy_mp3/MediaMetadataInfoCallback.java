/*
 * Fills the activity's track info fields once metadata loading finishes and shows the info dialog.
 * It removes dialog 3 and ends the loading state first, then takes the title and description from
 * the item. Artist, album and year come from the metadata, or are empty strings when it is null,
 * and the stream status text is always cleared before dialog 2 opens.
 */
package com.ixronia.nabil_alawadhy_mp3;

final class MediaMetadataInfoCallback
implements MetadataCallback2 {
    final Audio66785 activity;
    final AudioItem item;

    MediaMetadataInfoCallback(Audio66785 audio66785, AudioItem audioItem) {
        this.activity = audio66785;
        this.item = audioItem;
    }

    public final void onMetadataLoaded(TrackMetadata trackMetadata) {
        this.activity.removeDialog(3);
        this.activity.endTrackInfoLoading();
        this.activity.infoTitle = this.item.getTitle();
        if (trackMetadata != null) {
            this.activity.infoArtist = trackMetadata.getArtist();
            this.activity.infoAlbum = trackMetadata.getAlbum();
            this.activity.infoYear = trackMetadata.getYear();
        } else {
            this.activity.infoArtist = "";
            this.activity.infoAlbum = "";
            this.activity.infoYear = "";
        }
        this.activity.infoShoutcast = "";
        this.activity.infoDescription = this.item.getDescription();
        this.activity.prepareTrackInfo();
        this.activity.showingTrackInfo = true;
        this.activity.clearTrackInfoTask();
        this.activity.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
    }
}
