package com.ixronia.nabil_alawadhy_mp3;

/**
 * Fills the track info fields from retrieved metadata and opens the info dialog.
 */
final class TrackInfoListener
  implements MetadataCallback2
{
  final Audio66786 audio;
  final AudioItem item;

  TrackInfoListener(Audio66786 audio, AudioItem item)
  {
    this.audio = audio;
    this.item = item;
  }

  @Override
  public final void onMetadataRetrieved(TrackMetadata metadata)
  {
    // The progress dialog is dismissed before the info dialog is shown.
    this.audio.removeDialog(3);
    Audio66786.access$4400(this.audio);
    this.audio.trackInfoTitle = this.item.getTitle();
    // Null metadata leaves artist, album and year empty rather than keeping values from a previous
    // track.
    if (metadata != null)
    {
      this.audio.trackInfoArtist = metadata.getArtist();
      this.audio.trackInfoAlbum = metadata.getAlbum();
      this.audio.trackInfoYear = metadata.getYear();
    }
    else
    {
      this.audio.trackInfoArtist = "";
      this.audio.trackInfoAlbum = "";
      this.audio.trackInfoYear = "";
    }
    this.audio.trackInfoShoutcast = "";
    this.audio.trackInfoDescription = this.item.getDescription();
    Audio66786.access$4800(this.audio);
    this.audio.showingTrackInfo = true;
    Audio66786.access$5100(this.audio);
    this.audio.showDialog(2);
    Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
  }
}
