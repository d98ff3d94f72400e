/*
 * Opens dialog 2 using only the item's title and description, with artist, album, year and
 * shoutcast text blanked. It ends the load, clears the task and logs an analytics event labelled
 * as an AssetFileDescriptor error.
 */
package com.ixronia.nabil_alawadhy_mp3;

final class AltTrackInfoFallbackRunnable implements Runnable {
    AltTrackInfoFallbackRunnable(Audio66775 activity, AudioItem audioItem) {
        this.audio = activity;
        this.item = audioItem;
    }

    final Audio66775 audio;
    final AudioItem item;

    @Override
    public final void run() {
        this.audio.removeDialog(3);
        this.audio.endTrackInfoLoad();
        // Unlike the metadata callback, the task is cleared before the fields are filled rather
        // than just before showDialog.
        this.audio.clearTrackInfoTask();

        this.audio.trackInfoTitle = this.item.getTitle();
        this.audio.trackInfoArtist = "";
        this.audio.trackInfoAlbum = "";
        this.audio.trackInfoYear = "";
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.item.getDescription();

        this.audio.prepareTrackInfo();

        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
