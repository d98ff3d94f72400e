/*
 * Receives loaded metadata for one audio item. It removes dialog 3, clears the info task and fills
 * the player's track fields. It then refreshes those fields, marks track info as showing, updates
 * the info dialog, shows dialog 2 and logs an analytics event.
 */
package com.ixronia.nabil_alawadhy_mp3;

final class Audio66780TrackInfoCallback implements MetadataCallback2 {

    final Audio66780 player;

    final AudioItem item;

    Audio66780TrackInfoCallback(final Audio66780 player,
            final AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public void onMetadataLoaded(TrackMetadata metadata) {
        player.removeDialog(3);
        player.clearInfoTask();
        player.trackTitle = item.getTitle();
        // A null result still shows the dialog, with artist, album and year blank. Title and
        // description always come from the item, and the shoutcast text is always cleared.
        if (metadata != null) {
            player.trackArtist = metadata.getArtist();
            player.trackAlbum = metadata.getAlbum();
            player.trackYear = metadata.getYear();
        } else {
            player.trackArtist = "";
            player.trackAlbum = "";
            player.trackYear = "";
        }
        player.trackShoutcast = "";
        player.trackDescription = item.getDescription();
        player.refreshInfoFields();
        player.showingTrackInfo = true;
        player.updateInfoDialog();
        player.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info",
                "MediaMetadata");
    }

}
