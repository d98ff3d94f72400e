package com.ixronia.nabil_alawadhy_mp3;

/**
 * The kind of a track, as named in the R.array.AudioNNNNN_track_types arrays: a packaged asset,
 * a remote file, a live stream, or a remote list (.m3u or .pls) that expands into tracks.
 */
public enum TrackType
{
  ASSET,
  FILE,
  STREAM,
  PLAYLIST;

  /**
   * Only STREAM counts as live; a PLAYLIST is expanded into tracks first.
   */
  public boolean isLiveStream()
  {
    return this == STREAM;
  }
}
