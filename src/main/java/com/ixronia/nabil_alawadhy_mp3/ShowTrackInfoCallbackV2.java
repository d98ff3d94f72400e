/*
 * Builds the track info dialog text for Audio66786 from stream information and shows it. It
 * removes dialog 3 and clears pendingTrackItem first. With info present, the song title follows
 * the item title after two line separators, and the status lines come from string resources;
 * without it, only the item title is kept. Artist, album and year are blanked, and the scroll
 * offset and infoTask are reset before dialog 2 opens.
 */
package com.ixronia.nabil_alawadhy_mp3;

final class ShowTrackInfoCallbackV2
        implements MetadataCallback3 {
    final Audio66786 activity;
    final AudioItem item;

    ShowTrackInfoCallbackV2(Audio66786 audio66786, AudioItem audioItem) {
        this.activity = audio66786;
        this.item = audioItem;
    }

    public final void onStreamInfoLoaded(StreamInfo streamInfo) {
        this.activity.removeDialog(3);
        this.activity.pendingTrackItem = null;
        // Null and StreamInfo.empty() are both treated as missing info.
        boolean hasInfo = streamInfo != null && streamInfo != StreamInfo.empty();
        if (hasInfo) {
            String lineSeparator = System.getProperty("line.separator");
            if (streamInfo.getSongTitle().length() > 0) {
                this.activity.trackInfoTitle = this.item.getTitle() + lineSeparator + lineSeparator + streamInfo.getSongTitle();
            } else {
                this.activity.trackInfoTitle = this.item.getTitle();
            }
            // A nonzero status reads as online and zero as offline; for example, with current
            // listeners 5 and unique listeners 3, both numbers fill the current-listeners resource
            // string.
            String status = streamInfo.getStatus() != 0 ? this.activity.getString(R.string.metadata_status_online) : this.activity.getString(R.string.metadata_status_offline);
            this.activity.trackInfoShoutcast = new StringBuilder(String.valueOf(status)).append(lineSeparator).append(this.activity.getString(R.string.metadata_current_listeners, new Object[]{streamInfo.getCurrentListeners(), streamInfo.getUniqueListeners()})).append(lineSeparator).append(this.activity.getString(R.string.metadata_peak_listeners, new Object[]{streamInfo.getPeakListeners()})).append(lineSeparator).append(this.activity.getString(R.string.metadata_max_listeners, new Object[]{streamInfo.getMaxListeners()})).append(lineSeparator).append(this.activity.getString(R.string.metadata_bitrate, new Object[]{streamInfo.getBitrate()})).toString();
        } else {
            this.activity.trackInfoTitle = this.item.getTitle();
            this.activity.trackInfoShoutcast = "";
        }
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.infoTask = null;
        this.activity.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "7.html");
    }
}
