/*
 * Fills Audio66786's track info fields for one item from loaded metadata and shows dialog 2. A
 * null result still shows the dialog, with artist, album and year blank. The scroll position is
 * reset to 0 so the dialog opens at the top.
 */
package com.ixronia.nabil_alawadhy_mp3;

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
  public final void onMetadataLoaded(TrackMetadata metadata)
  {
    this.audio.removeDialog(3);
    this.audio.pendingTrackItem = null;
    this.audio.trackInfoTitle = this.item.getTitle();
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
    this.audio.trackInfoScrollY = 0;
    this.audio.showingTrackInfo = true;
    // infoTask is cleared before the dialog shows, so cancelling afterwards finds no task to stop.
    this.audio.infoTask = null;
    this.audio.showDialog(2);
    Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
  }
}
