package com.ixronia.nabil_alawadhy_mp3;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds an album screen's playlist: with its tracks from the album's four string arrays when no
 * entry needs expanding, or as the skeleton without tracks that the screen hands to its
 * PlaylistManager to expand. The owner (the screen's class name) becomes the playlist's name.
 */
public class PlaylistBuilder
{
  private final List<AudioItem> items = new ArrayList<AudioItem>();
  private String id;
  private String owner;
  private PlaylistSource source;
  private PlayOrder playOrder = PlayOrder.SEQUENTIAL;
  private RepeatMode repeatMode = RepeatMode.OFF;

  /** The screen builds with itself as context; the tracks are read in setTracks. */
  public PlaylistBuilder(Context context)
  {
  }

  public PlaylistBuilder setId(String id)
  {
    this.id = id;
    return this;
  }

  /**
   * Adds one item per entry of the four arrays, used index by index; the types are TrackType
   * names and asset files are relative to the playlist's folder.
   */
  public PlaylistBuilder setTracks(Context context, int filesId, int titlesId, int descriptionsId, int typesId)
  {
    Resources res = context.getResources();
    String[] files = res.getStringArray(filesId);
    String[] titles = res.getStringArray(titlesId);
    String[] descriptions = res.getStringArray(descriptionsId);
    String[] types = res.getStringArray(typesId);
    // The files array sets the count; the other three must be at least as long. An unknown type
    // name makes valueOf throw.
    for (int i = 0; i < files.length; i++)
    {
      // Built without artist, album or year.
      items.add(new AudioItem(files[i], titles[i], descriptions[i], TrackType.valueOf(types[i]), "", "", ""));
    }
    return this;
  }

  public PlaylistBuilder setSource(PlaylistSource source)
  {
    this.source = source;
    return this;
  }

  public PlaylistBuilder setPlayOrder(PlayOrder playOrder)
  {
    this.playOrder = playOrder;
    return this;
  }

  public PlaylistBuilder setRepeatMode(RepeatMode repeatMode)
  {
    this.repeatMode = repeatMode;
    return this;
  }

  /** The class name of the screen that owns the playlist. */
  public PlaylistBuilder setOwner(String className)
  {
    this.owner = className;
    return this;
  }

  public Playlist build()
  {
    Playlist playlist = new Playlist(id, owner, source, items);
    // The order is set before shuffle(). currentIndex is still -1 there, so no track is moved to
    // the front.
    playlist.setPlayOrder(playOrder);
    if (playOrder == PlayOrder.SHUFFLE)
    {
      playlist.shuffle();
    }
    playlist.setRepeatMode(repeatMode);
    return playlist;
  }
}
