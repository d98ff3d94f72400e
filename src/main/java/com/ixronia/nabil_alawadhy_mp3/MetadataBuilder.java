package com.ixronia.nabil_alawadhy_mp3;

/**
 * Collects the tags read from a file into a TrackMetadata. The dialog takes the title from the
 * track itself and shows no duration or genre, so those values are not kept.
 */
final class MetadataBuilder
{
  private String artist;
  private String album;
  private String year;

  /**
   * Accepted so callers can chain every tag, but ignored; build() never passes a title.
   */
  MetadataBuilder setTitle(String title)
  {
    return this;
  }

  MetadataBuilder setArtist(String artist)
  {
    this.artist = artist;
    return this;
  }

  MetadataBuilder setAlbum(String album)
  {
    this.album = album;
    return this;
  }

  MetadataBuilder setYear(String year)
  {
    this.year = year;
    return this;
  }

  /**
   * Ignored, like setGenre; neither value reaches the built TrackMetadata.
   */
  MetadataBuilder setDuration(String duration)
  {
    return this;
  }

  MetadataBuilder setGenre(String genre)
  {
    return this;
  }

  TrackMetadata build()
  {
    return new TrackMetadata(artist, album, year);
  }
}
