/*
 * Turns stream info for one item into the player's track-info fields. The title may gain the
 * current song title, and a multi-line text lists online status, listener counts and bitrate. It
 * then applies the fields, clears infoTask, shows dialog 2 and logs an analytics event.
 */
package com.ixronia.nabil_alawadhy_mp3;

final class Audio66782TrackInfoCallback implements MetadataCallback3 {

    final Audio66782 player;

    final AudioItem item;

    Audio66782TrackInfoCallback(final Audio66782 player,
            final AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public void onStreamInfoLoaded(StreamInfo streamInfo) {
        player.removeDialog(3);
        player.endTrackInfoRequest();
        String separator;
        // A null value, or one identical to the object StreamInfo.empty() returns, yields only the
        // item title and a blank shoutcast text.
        if (streamInfo != null && streamInfo != StreamInfo.empty()) {
            // Every break uses the platform line separator. Example: item "Radio" with song "Tune"
            // gives "Radio", a blank line, then "Tune". An empty song title leaves just the item
            // title.
            separator = System.getProperty("line.separator");
            if (streamInfo.getSongTitle().length() > 0) {
                player.trackInfoTitle = item.getTitle()
                    + separator + separator + streamInfo.getSongTitle();
            } else {
                player.trackInfoTitle = item.getTitle();
            }

            String onlineStatus;
            // Any nonzero status counts as online.
            if (streamInfo.getStatus() != 0) {
                onlineStatus = player.getString(
                        R.string.metadata_status_online);
            } else {
                onlineStatus =player.getString(
                        R.string.metadata_status_offline);
            }
            // Lines appear in this order: status, current and unique listeners, peak, maximum,
            // bitrate. Each is formatted from a string resource with integer arguments, and one
            // separator goes between lines with none at the end.
            StringBuilder shoutcastBuilder = new StringBuilder(onlineStatus);
            shoutcastBuilder.append(separator);
            shoutcastBuilder.append(player.getString(
                    R.string.metadata_current_listeners,
                    Integer.valueOf(streamInfo.getCurrentListeners()),
                    Integer.valueOf(streamInfo.getUniqueListeners())));
            shoutcastBuilder.append(separator);
            shoutcastBuilder.append(player.getString(
                    R.string.metadata_peak_listeners,
                    Integer.valueOf(streamInfo.getPeakListeners())));
            shoutcastBuilder.append(separator);
            shoutcastBuilder.append(player.getString(
                    R.string.metadata_max_listeners,
                    Integer.valueOf(streamInfo.getMaxListeners())));
            shoutcastBuilder.append(separator);
            shoutcastBuilder.append(player.getString(
                    R.string.metadata_bitrate,
                    Integer.valueOf(streamInfo.getBitrate())));
            player.trackInfoShoutcast = shoutcastBuilder.toString();
        } else {
            player.trackInfoTitle = item.getTitle();
            player.trackInfoShoutcast = "";
        }
        // Artist, album and year are always blank for stream info, and the description comes from
        // the item.
        player.trackInfoArtist = "";
        player.trackInfoAlbum = "";
        player.trackInfoYear = "";
        player.trackInfoDescription = item.getDescription();
        player.applyTrackInfo();
        player.showingTrackInfo = true;
        // infoTask is also cleared here directly, in addition to the endTrackInfoRequest call
        // above.
        player.infoTask = null;
        player.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info",
                "7.html");
    }

}
