/*
 * Fills the track info dialog for a stream from loaded stream info. The title gets the current
 * song appended, and a status block lists online state, current and unique listeners, peak,
 * maximum and bitrate. With no info, only the item title is used. Artist, album and year are
 * always blanked. Then prepareTrackInfo runs, showingTrackInfo is set, the task is cleared and
 * dialog 2 is shown.
 */
package com.ixronia.nabil_alawadhy_mp3;

final class RingtoneInfoCallback implements com.ixronia.nabil_alawadhy_mp3.MetadataCallback3 {
    RingtoneInfoCallback(Audio66775 activity, AudioItem audioItem) {
        this.audio = activity;
        this.item = audioItem;
    }

    final Audio66775 audio;
    final AudioItem item;

    @Override
    public final void onStreamInfoLoaded(StreamInfo streamMetadata) {
        this.audio.removeDialog(3);
        this.audio.endTrackInfoLoad();

        // Both null and the StreamInfo.empty() instance mean no info; the second check compares
        // references, not contents.
        if (streamMetadata == null || streamMetadata == StreamInfo.empty()) {
            this.audio.trackInfoTitle = this.item.getTitle();
            this.audio.trackInfoShoutcast = "";
        } else {
            // Example: item title "Radio" and song "Track" give "Radio", two platform line
            // separators, then "Track"; an empty song title leaves just "Radio".
            String line_separator = System.getProperty("line.separator");
            if (streamMetadata.getSongTitle().length() > 0) {
                this.audio.trackInfoTitle = this.item.getTitle() + line_separator + line_separator + streamMetadata.getSongTitle();
            } else {
                this.audio.trackInfoTitle = this.item.getTitle();
            }
            // Any nonzero status reads as online and 0 as offline; the five lines are joined by
            // line separators with none at the end.
            this.audio.trackInfoShoutcast = new StringBuilder().append(streamMetadata.getStatus() != 0 ? this.audio.getString(R.string.metadata_status_online) : this.audio.getString(R.string.metadata_status_offline)).append(line_separator).append(this.audio.getString(R.string.metadata_current_listeners, new Object[]{Integer.valueOf(streamMetadata.getCurrentListeners()), Integer.valueOf(streamMetadata.getUniqueListeners())})).append(line_separator).append(this.audio.getString(R.string.metadata_peak_listeners, new Object[]{Integer.valueOf(streamMetadata.getPeakListeners())})).append(line_separator).append(this.audio.getString(R.string.metadata_max_listeners, new Object[]{Integer.valueOf(streamMetadata.getMaxListeners())})).append(line_separator).append(this.audio.getString(R.string.metadata_bitrate, new Object[]{Integer.valueOf(streamMetadata.getBitrate())})).toString();
        }

        this.audio.trackInfoArtist = "";
        this.audio.trackInfoAlbum = "";
        this.audio.trackInfoYear = "";

        this.audio.trackInfoDescription = this.item.getDescription();

        this.audio.prepareTrackInfo();

        this.audio.showingTrackInfo = true;
        this.audio.clearTrackInfoTask();
        this.audio.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "7.html");
    }
}
