package com.ixronia.nabil_alawadhy_mp3;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * An album's tracks with the current index, the play order, the repeat mode and the player's
 * state. The id names the album, "AudioNNNNN/playlist_...", and the part before the last '/'
 * is the asset folder of its tracks. Positions are list indexes; in shuffle mode the next and
 * previous tracks follow a shuffled order of those indexes.
 */
public final class Playlist
{
  private static final Random RANDOM = new Random();

  private final String id;
  private final String name;
  private final PlaylistSource source;
  private final List<AudioItem> items;
  /**
   * Holds every list index exactly once. The constructor fills it with 0..size-1, and shuffle()
   * only permutes it, so indexAt and positionOf always find a match.
   */
  private final List<Integer> order;
  /**
   * -1 means there is no current track.
   */
  private int currentIndex = -1;
  private PlayOrder playOrder = PlayOrder.SEQUENTIAL;
  private RepeatMode repeatMode = RepeatMode.OFF;
  private PlaybackState playbackState = PlaybackState.Stopped;
  /**
   * The album's details by name (description, title, image, options, sourceUrl, artist, album,
   * genre), carried over by PlaylistExpander and kept in the saved file by PlaylistStore.
   */
  final Map<String, String> details = new HashMap<String, String>();
  /** When PlaylistStore saved this playlist, in ms since the epoch; 0 if it was never saved. */
  long timestamp;

  public Playlist(String id, String name, PlaylistSource source, List<AudioItem> items)
  {
    this.id = id;
    this.name = name;
    this.source = source;
    // Copied, so later changes to the caller's list leave the playlist unchanged.
    this.items = new ArrayList<AudioItem>(items);
    this.order = new ArrayList<Integer>();
    for (int i = 0; i < this.items.size(); i++)
    {
      order.add(i);
    }
  }

  /** True if any entry of the track resources is a remote list that must be expanded first. */
  public static boolean isExpandable(Context context, int trackTypesId, int trackFilesId)
  {
    Resources res = context.getResources();
    String[] types = res.getStringArray(trackTypesId);
    String[] files = res.getStringArray(trackFilesId);
    // Stops at the shorter array. An unknown type name makes valueOf throw
    // IllegalArgumentException.
    for (int i = 0; i < types.length && i < files.length; i++)
    {
      if (TrackType.valueOf(types[i]) == TrackType.PLAYLIST)
      {
        return true;
      }
    }
    return false;
  }

  /** Called before a screen compares its playlist with the service's; nothing to prepare. */
  public static void prepareSync()
  {
  }

  public String getId()
  {
    return id;
  }

  public String getName()
  {
    return name;
  }

  public PlaylistSource getSource()
  {
    return source;
  }

  public String getFolder()
  {
    int slash = id.lastIndexOf('/');
    // "AudioNNNNN/playlist_x" gives "AudioNNNNN"; an id without '/' gives "".
    return slash < 0 ? "" : id.substring(0, slash);
  }

  public String getDescription()
  {
    return details.get("description");
  }

  public String getTitle()
  {
    return details.get("title");
  }

  public String getImage()
  {
    return details.get("image");
  }

  public String getOptions()
  {
    return details.get("options");
  }

  public String getSourceUrl()
  {
    return details.get("sourceUrl");
  }

  public String getArtist()
  {
    return details.get("artist");
  }

  public String getAlbum()
  {
    return details.get("album");
  }

  public String getGenre()
  {
    return details.get("genre");
  }

  public long getTimestamp()
  {
    return timestamp;
  }

  /** The tracks in list order. */
  public List<AudioItem> getTracks()
  {
    // A read-only view. Nothing in this class changes items after construction.
    return Collections.unmodifiableList(items);
  }

  /** The tracks' titles in list order. */
  public String[] getTitles()
  {
    String[] titles = new String[items.size()];
    for (int i = 0; i < titles.length; i++)
    {
      titles[i] = items.get(i).getTitle();
    }
    return titles;
  }

  /** The tracks' descriptions in list order. */
  public String[] getDescriptions()
  {
    String[] descriptions = new String[items.size()];
    for (int i = 0; i < descriptions.length; i++)
    {
      descriptions[i] = items.get(i).getDescription();
    }
    return descriptions;
  }

  /** The tracks' TrackType names in list order, as in the track_types arrays. */
  public String[] getTrackTypes()
  {
    String[] types = new String[items.size()];
    for (int i = 0; i < types.length; i++)
    {
      types[i] = items.get(i).getTrackType().name();
    }
    return types;
  }

  public int size()
  {
    return items.size();
  }

  public boolean isValidIndex(int index)
  {
    return index >= 0 && index < items.size();
  }

  /** The item at a list index, or null outside the list. */
  public AudioItem getItem(int index)
  {
    return isValidIndex(index) ? items.get(index) : null;
  }

  public String getItemUri(int index)
  {
    AudioItem item = getItem(index);
    return item != null ? item.getUri() : null;
  }

  public int indexOf(AudioItem item)
  {
    for (int i = 0; i < items.size(); i++)
    {
      // Compares identity, so an equal copy of an item gives -1.
      if (items.get(i) == item)
      {
        return i;
      }
    }
    return -1;
  }

  public int indexOfUri(String uri)
  {
    for (int i = 0; i < items.size(); i++)
    {
      // A null uri matches nothing.
      if (items.get(i).getUri().equals(uri))
      {
        return i;
      }
    }
    return -1;
  }

  public int getCurrentIndex()
  {
    return currentIndex;
  }

  public void setCurrentIndex(int index)
  {
    // The index is not range-checked. An out-of-range value acts as no current track:
    // getCurrentItem returns null, and advance and previous start from position 0.
    currentIndex = index;
  }

  public boolean isCurrentIndex(int index)
  {
    return index == currentIndex;
  }

  public AudioItem getCurrentItem()
  {
    return getItem(currentIndex);
  }

  public PlayOrder getPlayOrder()
  {
    return playOrder;
  }

  /** Only sets the flag; shuffle() makes a new shuffled order. */
  public void setPlayOrder(PlayOrder playOrder)
  {
    this.playOrder = playOrder;
  }

  public RepeatMode getRepeatMode()
  {
    return repeatMode;
  }

  public void setRepeatMode(RepeatMode repeatMode)
  {
    this.repeatMode = repeatMode;
  }

  public PlaybackState getPlaybackState()
  {
    return playbackState;
  }

  public void setPlaybackState(PlaybackState playbackState)
  {
    this.playbackState = playbackState;
  }

  /** Shuffles the play order; the current track goes first so the rest plays after it. */
  public void shuffle()
  {
    // Example: order [0,1,2,3] with current track 2 may shuffle to [3,0,2,1]; removing 2 gives
    // [3,0,1], and putting it first gives [2,3,0,1].
    Collections.shuffle(order, RANDOM);
    if (isValidIndex(currentIndex))
    {
      // Integer.valueOf selects remove(Object), so the value is removed, not the element at
      // position currentIndex.
      order.remove(Integer.valueOf(currentIndex));
      order.add(0, currentIndex);
    }
  }

  public boolean hasSameOrder(Playlist other)
  {
    // Compares the play orders element by element, not the tracks.
    return other != null && order.equals(other.order);
  }

  /** The same logical playlist, a copy of this album's. */
  public boolean isSamePlaylist(Playlist other)
  {
    // Equal ids count as the same playlist even when their tracks differ.
    return other != null && id.equals(other.id);
  }

  /** The very same object. */
  public boolean isEqualTo(Object other)
  {
    return this == other;
  }

  /**
   * Moves to the next track in play order. A finished track repeats under ONE_TRACK; past the
   * last track the list starts again only under ALL_TRACKS. Returns false when there is no next
   * track, leaving the index as it was.
   */
  public boolean advance(AdvanceReason reason)
  {
    if (items.isEmpty())
    {
      return false;
    }
    // Only a track that played to its end repeats; any other reason moves on even under ONE_TRACK.
    if (reason == AdvanceReason.COMPLETED && repeatMode == RepeatMode.ONE_TRACK && isValidIndex(currentIndex))
    {
      return true;
    }
    // With no valid current track this starts at the first track in play order. Example: three
    // tracks, sequential, current 2, gives position 3; that wraps to 0 under ALL_TRACKS, or
    // returns false otherwise.
    int position = isValidIndex(currentIndex) ? positionOf(currentIndex) + 1 : 0;
    if (position >= items.size())
    {
      if (repeatMode != RepeatMode.ALL_TRACKS)
      {
        return false;
      }
      position = 0;
    }
    currentIndex = indexAt(position);
    return true;
  }

  /**
   * Moves to the previous track in play order; before the first track it wraps to the last
   * only under ALL_TRACKS. Returns false when there is no previous track.
   */
  public boolean previous()
  {
    if (items.isEmpty())
    {
      return false;
    }
    // With no valid current track this goes to position 0, the first track in play order, instead
    // of wrapping.
    int position = isValidIndex(currentIndex) ? positionOf(currentIndex) - 1 : 0;
    if (position < 0)
    {
      if (repeatMode != RepeatMode.ALL_TRACKS)
      {
        return false;
      }
      position = items.size() - 1;
    }
    currentIndex = indexAt(position);
    return true;
  }

  private int positionOf(int index)
  {
    // In sequential order, position and index are the same number. In shuffle order, indexOf scans
    // the list.
    return playOrder == PlayOrder.SHUFFLE ? order.indexOf(index) : index;
  }

  private int indexAt(int position)
  {
    return playOrder == PlayOrder.SHUFFLE ? order.get(position) : position;
  }
}
