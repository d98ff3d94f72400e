package com.ixronia.nabil_alawadhy_mp3;

import java.util.ArrayList;
import java.util.List;

/**
 * Mutable record of a track's title, artist, album, genre and a list of entries. All of them start
 * empty rather than null, so readers need no null checks. It is tied to the MetadataSource that
 * creates it.
 */
final class MetadataHolder
{
  final MetadataSource owner;
  String title;
  String artist;
  String album;
  String genre;
  List entries;
  
  private MetadataHolder(MetadataSource owner)
  {
    this.owner = owner;
    this.title = "";
    this.artist = "";
    this.album = "";
    this.genre = "";
    this.entries = new ArrayList();
  }

  MetadataHolder(MetadataSource owner, byte b)
  {
    this(owner);
  }
}
