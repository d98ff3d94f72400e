/*
 * Shows dialog 2 with only the item's title and description after removing dialog 3 and clearing
 * the info task. Artist, album, year and shoutcast text are blanked, and an analytics event
 * labelled as an error is logged.
 */
package com.ixronia.nabil_alawadhy_mp3;

final class Audio66780TrackInfoErrorTask implements Runnable {

    final Audio66780 player;

    final AudioItem item;

    Audio66780TrackInfoErrorTask(final Audio66780 player,
            final AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public void run() {
        player.removeDialog(3);
        player.clearInfoTask();
        player.updateInfoDialog();
        player.trackTitle = item.getTitle();
        player.trackArtist = "";
        player.trackAlbum = "";
        player.trackYear = "";
        player.trackShoutcast = "";
        player.trackDescription = item.getDescription();
        player.refreshInfoFields();
        // Set just before showDialog so that the click and cancel listeners have a flag to clear
        // when the dialog closes.
        player.showingTrackInfo = true;
        player.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info",
                "Error (AssetFileDescriptor)");
    }

}
