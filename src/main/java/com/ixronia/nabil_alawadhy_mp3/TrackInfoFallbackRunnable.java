/*
 * When tags cannot be read, opens dialog 2 with only the item's title and location. It blanks
 * artist, album, genre and status, ends the load, clears the task and records an analytics event
 * labelled as an AssetFileDescriptor error.
 */
package com.ixronia.nabil_alawadhy_mp3;

final class TrackInfoFallbackRunnable implements Runnable {
    TrackInfoFallbackRunnable(Audio66774 activity, AudioItem audioItem) {
        this.audio = activity;
        this.item = audioItem;
    }

    final Audio66774 audio;
    final AudioItem item;

    @Override
    public final void run() {
        this.audio.removeDialog(3);
        this.audio.endTrackInfoLoad();
        this.audio.clearTrackInfoTask();

        this.audio.trackInfoTitle = this.item.getTitle();
        this.audio.trackInfoArtist = "";
        this.audio.trackInfoAlbum = "";
        this.audio.trackInfoGenre = "";
        this.audio.trackInfoStatus = "";
        this.audio.trackInfoLocation = this.item.getLocation();

        // prepareTrackInfo runs after all fields are assigned, and before trackInfoShown is set
        // and dialog 2 opens.
        this.audio.prepareTrackInfo();

        this.audio.trackInfoShown = true;
        this.audio.showDialog(2);
        AnalyticsTracker.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
