/*
 * When a metadata load finishes, removes dialog 3, ends the load, fills the activity's trackInfo
 * fields from the item and the tags, and opens dialog 2.
 */
package com.ixronia.nabil_alawadhy_mp3;

/**
 * Fills the track info dialog from a file's tags; missing tags leave artist, album and year
 * blank.
 */
final class AltTrackInfoCallback implements MetadataCallback2 {
    AltTrackInfoCallback(Audio66775 activity, AudioItem audioItem) {
        this.audio = activity;
        this.item = audioItem;
    }

    final Audio66775 audio;
    final AudioItem item;

    @Override
    public final void onMetadataLoaded(TrackMetadata trackTags) {
        this.audio.removeDialog(3);
        this.audio.endTrackInfoLoad();

        this.audio.trackInfoTitle = this.item.getTitle();

        if (trackTags != null) {
            this.audio.trackInfoArtist = trackTags.getArtist();
            this.audio.trackInfoAlbum = trackTags.getAlbum();
            this.audio.trackInfoYear = trackTags.getYear();
        } else {
            this.audio.trackInfoArtist = "";
            this.audio.trackInfoAlbum = "";
            this.audio.trackInfoYear = "";
        }

        // The shoutcast text is always empty on this path, because file tags carry no stream
        // status.
        this.audio.trackInfoShoutcast = "";

        this.audio.trackInfoDescription = this.item.getDescription();

        // prepareTrackInfo runs only after every field is assigned, and before showingTrackInfo is
        // raised and dialog 2 opens.
        this.audio.prepareTrackInfo();

        this.audio.showingTrackInfo = true;
        // The task reference is cleared just before the dialog is shown.
        this.audio.clearTrackInfoTask();
        this.audio.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
    }
}
