/*
 * Builds track-info text for a stream from server statistics, removes loading dialog 3 and opens
 * dialog 2. When info is present and is not the empty value, the current song title is added under
 * the item title and a five-line status block is written. Otherwise only the item title is used
 * and the block is empty. The flag is set and the task cleared before showing.
 */
package com.ixronia.nabil_alawadhy_mp3;

final class ShoutcastInfoCallback
  implements MetadataCallback3
{
  final Audio66788 audio;
  final AudioItem item;

  ShoutcastInfoCallback(Audio66788 audio, AudioItem item)
  {
    this.audio = audio;
    this.item = item;
  }

  @Override
  public final void onStreamInfoLoaded(StreamInfo info)
  {
    audio.removeDialog(3);
    audio.endTrackInfoLoading();
    if ((info != null) && (info != StreamInfo.empty()))
    {
      String separator = System.getProperty("line.separator");
      // Two separators leave a blank line, for example "Station", empty line, then "Song"; an
      // empty song title leaves the item title alone.
      if (info.getSongTitle().length() > 0)
        audio.trackInfoTitle = item.getTitle() + separator + separator + info.getSongTitle();
      else
        audio.trackInfoTitle = item.getTitle();
      // Lines in order are online or offline (any non-zero status counts as online), current and
      // unique listeners, peak, maximum, then bitrate. Each comes from a string resource and is
      // joined by the platform line separator, with none after the last line.
      audio.trackInfoShoutcast = new StringBuilder()
        .append(info.getStatus() != 0 ? audio.getString(R.string.metadata_status_online)
        : audio.getString(R.string.metadata_status_offline)).append(separator)
        .append(audio.getString(R.string.metadata_current_listeners, Integer.valueOf(info.getCurrentListeners()),
        Integer.valueOf(info.getUniqueListeners()))).append(separator)
        .append(audio.getString(R.string.metadata_peak_listeners, Integer.valueOf(info.getPeakListeners()))).append(separator)
        .append(audio.getString(R.string.metadata_max_listeners, Integer.valueOf(info.getMaxListeners()))).append(separator)
        .append(audio.getString(R.string.metadata_bitrate, Integer.valueOf(info.getBitrate()))).toString();
    }
    else
    {
      audio.trackInfoTitle = item.getTitle();
      audio.trackInfoShoutcast = "";
    }
    // Streams have no artist, album or year, so these fields are always set to empty.
    audio.trackInfoArtist = "";
    audio.trackInfoAlbum = "";
    audio.trackInfoYear = "";
    audio.trackInfoDescription = item.getDescription();
    audio.prepareTrackInfo();
    audio.showingTrackInfo = true;
    audio.clearTrackInfoTask();
    audio.showDialog(2);
    Analytics.trackEvent("Audio", "Show Track Info", "7.html");
  }
}
