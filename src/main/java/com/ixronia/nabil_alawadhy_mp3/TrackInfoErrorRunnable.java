package com.ixronia.nabil_alawadhy_mp3;

/**
 * Shows the track info dialog when reading the asset failed, with only the item's title and
 * description. Artist, album, year and stream status are cleared after dialog 3 is removed and the
 * pending track and current task are dropped. The analytics label records the failure.
 */
final class TrackInfoErrorRunnable
  implements Runnable
{
  final Audio46760 activity;
  final AudioItem item;
  
  TrackInfoErrorRunnable(Audio46760 activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }
  
  /**
   * @see java.lang.Runnable#run()
   */
  public final void run()
  {
    this.activity.removeDialog(3);
    this.activity.pendingTrack = null;
    this.activity.currentTask = null;
    this.activity.trackInfoTitle = this.item.getTitle();
    this.activity.trackInfoArtist = "";
    this.activity.trackInfoAlbum = "";
    this.activity.trackInfoYear = "";
    this.activity.trackInfoShoutcast = "";
    this.activity.trackInfoDescription = this.item.getDescription();
    this.activity.trackInfoScrollY = 0;
    this.activity.showingTrackInfo = true;
    this.activity.showDialog(2);
    Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
  }
}
