/*
 * First removes dialog 3, ends the loading state and drops the task, then fills the fields from
 * the item alone with artist, album, year and stream text empty. Then it sets the flag and opens
 * dialog 2. Unlike the metadata callbacks, the task is cleared before the fields are filled.
 */
package com.ixronia.nabil_alawadhy_mp3;

/**
 * Fallback when the track info lookup fails: shows dialog 2 with only the title and description.
 */
final class TrackInfoErrorTask3
  implements Runnable
{
  final Audio66787 audio;
  final AudioItem item;

  TrackInfoErrorTask3(Audio66787 audio, AudioItem item)
  {
    this.audio = audio;
    this.item = item;
  }

  @Override
  public final void run()
  {
    audio.removeDialog(3);
    audio.endTrackInfoLoading();
    audio.clearTrackInfoTask();
    audio.trackInfoTitle = item.getTitle();
    audio.trackInfoArtist = "";
    audio.trackInfoAlbum = "";
    audio.trackInfoYear = "";
    audio.trackInfoShoutcast = "";
    audio.trackInfoDescription = item.getDescription();
    audio.prepareTrackInfo();
    audio.showingTrackInfo = true;
    audio.showDialog(2);
    Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
  }
}
