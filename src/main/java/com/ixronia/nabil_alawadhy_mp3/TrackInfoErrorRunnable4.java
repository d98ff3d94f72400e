/*
 * Shows the info dialog with only what the item itself provides after loading failed. It removes
 * dialog 3, ends loading and clears the task, takes title and description from the item, and
 * blanks artist, album, year and stream status before showing dialog 2 and logging the error
 * event.
 */
package com.ixronia.nabil_alawadhy_mp3;

final class TrackInfoErrorRunnable4
implements Runnable {
    final Audio66785 activity;
    final AudioItem item;

    TrackInfoErrorRunnable4(Audio66785 audio66785, AudioItem audioItem) {
        this.activity = audio66785;
        this.item = audioItem;
    }

    public final void run() {
        this.activity.removeDialog(3);
        this.activity.endTrackInfoLoading();
        this.activity.clearTrackInfoTask();
        this.activity.infoTitle = this.item.getTitle();
        this.activity.infoArtist = "";
        this.activity.infoAlbum = "";
        this.activity.infoYear = "";
        this.activity.infoShoutcast = "";
        this.activity.infoDescription = this.item.getDescription();
        this.activity.prepareTrackInfo();
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
