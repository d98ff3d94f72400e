package com.ixronia.nabil_alawadhy_mp3;

/**
 * Builds the track info for an online stream from StreamInfo. The title is the item's title, with
 * the current song title added when there is one. The status text lists the online state, listener
 * counts, peak, maximum and bitrate, each taken from a string resource. A null StreamInfo, or
 * StreamInfo.empty(), leaves only the item title and no status. Artist, album and year are always
 * cleared. Dialog 3 is removed and the pending track dropped before dialog 2 is shown and the
 * event logged.
 */
final class OnlineTrackInfoListener
  implements MetadataCallback3
{
  final Audio46760 activity;
  final AudioItem item;
  
  OnlineTrackInfoListener(Audio46760 activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }
  
  public final void onStreamInfoLoaded(StreamInfo streamInfo)
  {
    this.activity.removeDialog(3);
    this.activity.pendingTrack = null;
    String newline = System.getProperty("line.separator");
    if ((streamInfo != null) &&
      (streamInfo != StreamInfo.empty()))
    {
      StringBuilder status = new StringBuilder();
      if (streamInfo.getSongTitle().length() > 0) {
        // The song title goes under the item title after a blank line: "Radio" and "Song" give
        // "Radio", an empty line, then "Song".
        this.activity.trackInfoTitle = (this.item.getTitle() + newline + newline + streamInfo.getSongTitle());
      } else {
        this.activity.trackInfoTitle = this.item.getTitle();
      }
      String useStatus = "";
      // Any nonzero status counts as online.
      if (streamInfo.getStatus() != 0) {
        useStatus = this.activity.getString(R.string.metadata_status_online);
      } else {
        useStatus = this.activity.getString(R.string.metadata_status_offline);
      }
      status.append(useStatus).append(newline);
      // This format string takes two arguments, current listeners then unique listeners, in that
      // order.
      status.append(this.activity.getString(R.string.metadata_current_listeners, new Object[]{Integer.valueOf(streamInfo.getCurrentListeners()), Integer.valueOf(streamInfo.getUniqueListeners())})).append(newline);
      status.append(this.activity.getString(R.string.metadata_peak_listeners, new Object[]{Integer.valueOf(streamInfo.getPeakListeners())})).append(newline);
      status.append(this.activity.getString(R.string.metadata_max_listeners, new Object[]{Integer.valueOf(streamInfo.getMaxListeners())})).append(newline);
      // The bitrate line gets no trailing separator, so the text does not end with an empty line.
      status.append(this.activity.getString(R.string.metadata_bitrate, new Object[]{Integer.valueOf(streamInfo.getBitrate())}));
      this.activity.trackInfoShoutcast = status.toString();
    }
    else
    {
      this.activity.trackInfoTitle = this.item.getTitle();
      this.activity.trackInfoShoutcast = "";
    }
    this.activity.trackInfoArtist = "";
    this.activity.trackInfoAlbum = "";
    this.activity.trackInfoYear = "";
    this.activity.trackInfoDescription = this.item.getDescription();
    this.activity.trackInfoScrollY = 0;
    this.activity.showingTrackInfo = true;
    this.activity.currentTask = null;
    this.activity.showDialog(2);
    Analytics.trackEvent("Audio", "Show Track Info", "7.html");
  }
}
