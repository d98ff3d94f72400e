/*
 * Fills Audio66786's track info fields for an item from its title and description alone. It
 * removes dialog 3, clears the pending item and task, blanks the other fields, resets the scroll
 * to the top and shows dialog 2.
 */
package com.ixronia.nabil_alawadhy_mp3;

final class TrackInfoErrorTask2
  implements Runnable
{
  final Audio66786 audio;
  final AudioItem item;

  TrackInfoErrorTask2(Audio66786 audio, AudioItem item)
  {
    this.audio = audio;
    this.item = item;
  }

  @Override
  public final void run()
  {
    this.audio.removeDialog(3);
    this.audio.pendingTrackItem = null;
    this.audio.infoTask = null;
    this.audio.trackInfoTitle = this.item.getTitle();
    this.audio.trackInfoArtist = "";
    this.audio.trackInfoAlbum = "";
    this.audio.trackInfoYear = "";
    this.audio.trackInfoShoutcast = "";
    this.audio.trackInfoDescription = this.item.getDescription();
    this.audio.trackInfoScrollY = 0;
    this.audio.showingTrackInfo = true;
    this.audio.showDialog(2);
    Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
  }
}
