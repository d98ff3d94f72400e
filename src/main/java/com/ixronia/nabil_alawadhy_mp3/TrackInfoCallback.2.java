package com.ixronia.nabil_alawadhy_mp3;

/**
 * Fills the track info dialog from a file's tags; missing tags leave artist, album and genre
 * blank.
 */
final class TrackInfoCallback implements MediaMetadataListener {
    TrackInfoCallback(Audio66775 activity, AudioItem audioItem) {
        this.audio = activity;
        this.item = audioItem;
    }

    final Audio66775 audio;
    final AudioItem item;

    @Override
    public final void onMetadata(TrackTags trackTags) {
        this.audio.removeDialog(3);
        this.audio.endTrackInfoLoad();

        this.audio.trackInfoTitle = this.item.getTitle();

        // With no tags the fields are set to empty strings, never left from an earlier track.
        if (trackTags != null) {
            this.audio.trackInfoArtist = trackTags.getArtist();
            this.audio.trackInfoAlbum = trackTags.getAlbum();
            this.audio.trackInfoGenre = trackTags.getGenre();
        } else {
            this.audio.trackInfoArtist = "";
            this.audio.trackInfoAlbum = "";
            this.audio.trackInfoGenre = "";
        }

        this.audio.trackInfoStatus = "";

        this.audio.trackInfoLocation = this.item.getLocation();

        this.audio.prepareTrackInfo();

        this.audio.trackInfoShown = true;
        // The task is cleared only after the fields are filled, just before the dialog opens.
        this.audio.clearTrackInfoTask();
        this.audio.showDialog(2);
        AnalyticsTracker.trackEvent("Audio", "Show Track Info", "MediaMetadata");
    }
}
