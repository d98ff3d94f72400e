/*
 * Fills Audio66787's track info fields for one item from the stream info it receives, then shows
 * dialog 2. When a song title is present, it is appended to the item title after a blank line.
 * Status, listener counts and bitrate are joined line by line into trackInfoShoutcast. Without
 * usable info, only the item title is kept.
 */
package com.ixronia.nabil_alawadhy_mp3;

final class AltTrackInfoListener
  implements MetadataCallback3
{
  final Audio66787 audio;
  final AudioItem item;

  AltTrackInfoListener(Audio66787 audio, AudioItem item)
  {
    this.audio = audio;
    this.item = item;
  }

  @Override
  public final void onStreamInfoLoaded(StreamInfo streamInfo)
  {
    // Dialog 3 is removed and loading is ended first, for every result, including a missing one.
    this.audio.removeDialog(3);
    this.audio.endTrackInfoLoading();
    // The comparison with StreamInfo.empty() is by reference, so only that exact instance counts
    // as no info.
    if ((streamInfo != null) && (streamInfo != StreamInfo.empty()))
    {
      String lineSeparator = System.getProperty("line.separator");
      if (streamInfo.getSongTitle().length() > 0)
        this.audio.trackInfoTitle = (this.item.getTitle() + lineSeparator + lineSeparator + streamInfo.getSongTitle());
      else
        this.audio.trackInfoTitle = this.item.getTitle();
      // A nonzero status picks the online text and zero picks the offline text; each line ends
      // with the platform line separator except the bitrate line.
      this.audio.trackInfoShoutcast = new StringBuilder()
          .append(streamInfo.getStatus() != 0 ? this.audio.getString(R.string.metadata_status_online)
          : this.audio.getString(R.string.metadata_status_offline)).append(lineSeparator)
          .append(this.audio.getString(R.string.metadata_current_listeners, Integer.valueOf(streamInfo.getCurrentListeners()),
          Integer.valueOf(streamInfo.getUniqueListeners()))).append(lineSeparator)
          .append(this.audio.getString(R.string.metadata_peak_listeners, Integer.valueOf(streamInfo.getPeakListeners()))).append(lineSeparator)
          .append(this.audio.getString(R.string.metadata_max_listeners, Integer.valueOf(streamInfo.getMaxListeners()))).append(lineSeparator)
          .append(this.audio.getString(R.string.metadata_bitrate, Integer.valueOf(streamInfo.getBitrate()))).toString();
    }
    else
    {
      this.audio.trackInfoTitle = this.item.getTitle();
      this.audio.trackInfoShoutcast = "";
    }
    // Artist, album and year are blanked for every result; only the description comes from the
    // item.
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
