package com.ixronia.nabil_alawadhy_mp3;

/**
 * Fills the activity's track info fields from metadata read from a local track, using the item's
 * own title and description. It first removes dialog 3 and clears the pending track and current
 * task, then shows dialog 2 and logs the event. Null metadata gives an empty artist, album and
 * year.
 */
final class MetadataCallback
  implements MetadataCallback2
{
  final Audio46760 activity;
  final AudioItem item;
  
  MetadataCallback(Audio46760 activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }
  
  public final void onMetadataLoaded(TrackMetadata metadata)
  {
    this.activity.removeDialog(3);
    this.activity.pendingTrack = null;
    this.activity.trackInfoTitle = this.item.getTitle();
    if (metadata != null)
    {
      this.activity.trackInfoArtist = metadata.getArtist();
      this.activity.trackInfoAlbum = metadata.getAlbum();
      this.activity.trackInfoYear = metadata.getYear();
    }
    else
    {
      this.activity.trackInfoArtist = "";
      this.activity.trackInfoAlbum = "";
      this.activity.trackInfoYear = "";
    }
    // Clears the stream status text that OnlineTrackInfoListener fills, so an earlier stream's
    // status is not shown.
    this.activity.trackInfoShoutcast = "";
    this.activity.trackInfoDescription = this.item.getDescription();
    this.activity.trackInfoScrollY = 0;
    this.activity.showingTrackInfo = true;
    this.activity.currentTask = null;
    this.activity.showDialog(2);
    Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
  }
}
