/*
 * Builds the track info dialog text from stream information and shows it. When info is present,
 * the song title is appended to the item title, and a multi-line status block lists online state,
 * listeners, peak, maximum and bitrate from string resources. Otherwise only the item title is
 * used and the status block is empty. Artist, album and year are always blanked; dialog 3 is
 * removed first and dialog 2 is shown last.
 */
package com.ixronia.nabil_alawadhy_mp3;

final class ShowTrackInfoCallback2
implements MetadataCallback3 {
    final Audio66785 activity;
    final AudioItem item;

    ShowTrackInfoCallback2(Audio66785 audio66785, AudioItem audioItem) {
        this.activity = audio66785;
        this.item = audioItem;
    }

    public final void onStreamInfoLoaded(StreamInfo streamInfo) {
        this.activity.removeDialog(3);
        this.activity.endTrackInfoLoading();
        // StreamInfo.empty() counts as no info, like null, so the else branch handles both.
        boolean hasInfo = streamInfo != null && streamInfo != StreamInfo.empty();
        if (hasInfo) {
            String lineSeparator = System.getProperty("line.separator");
            // For an item titled Radio and a song title Track, the title becomes Radio, two line
            // separators, then Track; an empty song title leaves Radio alone.
            if (streamInfo.getSongTitle().length() > 0) {
                this.activity.infoTitle = this.item.getTitle() + lineSeparator + lineSeparator + streamInfo.getSongTitle();
            } else {
                this.activity.infoTitle = this.item.getTitle();
            }
            String status = streamInfo.getStatus() != 0 ? this.activity.getString(R.string.metadata_status_online) : this.activity.getString(R.string.metadata_status_offline);
            this.activity.infoShoutcast = new StringBuilder(String.valueOf(status)).append(lineSeparator).append(this.activity.getString(R.string.metadata_current_listeners, new Object[]{streamInfo.getCurrentListeners(), streamInfo.getUniqueListeners()})).append(lineSeparator).append(this.activity.getString(R.string.metadata_peak_listeners, new Object[]{streamInfo.getPeakListeners()})).append(lineSeparator).append(this.activity.getString(R.string.metadata_max_listeners, new Object[]{streamInfo.getMaxListeners()})).append(lineSeparator).append(this.activity.getString(R.string.metadata_bitrate, new Object[]{streamInfo.getBitrate()})).toString();
        } else {
            this.activity.infoTitle = this.item.getTitle();
            this.activity.infoShoutcast = "";
        }
        this.activity.infoArtist = "";
        this.activity.infoAlbum = "";
        this.activity.infoYear = "";
        this.activity.infoDescription = this.item.getDescription();
        this.activity.prepareTrackInfo();
        this.activity.showingTrackInfo = true;
        this.activity.clearTrackInfoTask();
        this.activity.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "7.html");
    }
}
