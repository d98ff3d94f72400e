package com.ixronia.nabil_alawadhy_mp3;

/**
 * The tags of a track that the track info dialog shows. A value is null when the file has no
 * such tag.
 */
final class TrackMetadata
{
  /**
   * All three tags are null, so a failed read shows like a file that has no tags.
   */
  private static final TrackMetadata EMPTY = new TrackMetadata(null, null, null);

  private final String artist;
  private final String album;
  private final String year;

  TrackMetadata(String artist, String album, String year)
  {
    this.artist = artist;
    this.album = album;
    this.year = year;
  }

  /** The shared result of a failed read; never null. */
  static TrackMetadata empty()
  {
    return EMPTY;
  }

  String getArtist()
  {
    return artist;
  }

  String getAlbum()
  {
    return album;
  }

  String getYear()
  {
    return year;
  }
}
