/*
 * When metadata arrives, removes loading dialog 3 and fills the activity's track-info fields, then
 * opens dialog 2. The title and description come from the playlist item. Artist, album and year
 * come from the metadata, or become empty strings when it is null. The stream text is always
 * empty, and the flag is set and the task cleared before the dialog is shown.
 */
package com.ixronia.nabil_alawadhy_mp3;

final class MediaMetadataCallback2
  implements MetadataCallback2
{
  final Audio66788 audio;
  final AudioItem item;

  MediaMetadataCallback2(Audio66788 audio, AudioItem item)
  {
    this.audio = audio;
    this.item = item;
  }

  @Override
  public final void onMetadataLoaded(TrackMetadata metadata)
  {
    audio.removeDialog(3);
    audio.endTrackInfoLoading();
    audio.trackInfoTitle = item.getTitle();
    if (metadata != null)
    {
      audio.trackInfoArtist = metadata.getArtist();
      audio.trackInfoAlbum = metadata.getAlbum();
      audio.trackInfoYear = metadata.getYear();
    }
    else
    {
      audio.trackInfoArtist = "";
      audio.trackInfoAlbum = "";
      audio.trackInfoYear = "";
    }
    audio.trackInfoShoutcast = "";
    audio.trackInfoDescription = item.getDescription();
    audio.prepareTrackInfo();
    audio.showingTrackInfo = true;
    audio.clearTrackInfoTask();
    audio.showDialog(2);
    Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
  }
}
