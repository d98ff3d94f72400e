package com.ixronia.nabil_alawadhy_mp3;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds an album's playlist from its track resources on a PlaylistManager's worker thread. Each
 * entry becomes one item, except PLAYLIST entries: those are remote .m3u or .pls lists, fetched
 * here and replaced by the files they name (as FILE items, after the tracks already set). build()
 * blocks while it fetches; cancel() stops it between entries.
 */
public class PlaylistExpander
{
  /**
   * Used for the connect and for each read separately; 15000 ms is 15 seconds.
   */
  private static final int TIMEOUT_MILLIS = 15000;

  /**
   * Volatile, so cancel() called on another thread is seen between entries in build().
   */
  private volatile TaskState state = TaskState.PENDING;

  private final String id;
  private final String name;
  private final List<AudioItem> tracks = new ArrayList<AudioItem>();
  private final Map<String, String> details = new HashMap<String, String>();
  private final List<String[]> entries = new ArrayList<String[]>();
  private String[] titles;
  private String[] descriptions;
  private String[] trackTypes;
  private int currentIndex = -1;
  private long timestamp;

  public PlaylistExpander(String id, String name)
  {
    this.id = id;
    this.name = name;
  }

  /** The tracks that come first, before the expanded entries. */
  public PlaylistExpander setTracks(List<AudioItem> tracks)
  {
    // The items are copied, so the caller's list can change afterwards.
    this.tracks.addAll(tracks);
    return this;
  }

  /** Titles for the tracks set with setTracks, index by index. */
  public PlaylistExpander setTitles(String[] titles)
  {
    this.titles = titles;
    return this;
  }

  /** Descriptions for the tracks set with setTracks, index by index. */
  public PlaylistExpander setDescriptions(String[] descriptions)
  {
    this.descriptions = descriptions;
    return this;
  }

  /** TrackType names for the tracks set with setTracks, index by index. */
  public PlaylistExpander setTrackTypes(String[] trackTypes)
  {
    this.trackTypes = trackTypes;
    return this;
  }

  public PlaylistExpander setCurrentIndex(int currentIndex)
  {
    this.currentIndex = currentIndex;
    return this;
  }

  public PlaylistExpander setTimestamp(long timestamp)
  {
    this.timestamp = timestamp;
    return this;
  }

  public PlaylistExpander setDescription(String description)
  {
    return setDetail("description", description);
  }

  public PlaylistExpander setTitle(String title)
  {
    return setDetail("title", title);
  }

  public PlaylistExpander setImage(String image)
  {
    return setDetail("image", image);
  }

  public PlaylistExpander setOptions(String options)
  {
    return setDetail("options", options);
  }

  public PlaylistExpander setSourceUrl(String sourceUrl)
  {
    return setDetail("sourceUrl", sourceUrl);
  }

  public PlaylistExpander setArtist(String artist)
  {
    return setDetail("artist", artist);
  }

  public PlaylistExpander setAlbum(String album)
  {
    return setDetail("album", album);
  }

  public PlaylistExpander setGenre(String genre)
  {
    return setDetail("genre", genre);
  }

  private PlaylistExpander setDetail(String key, String value)
  {
    // Null values are skipped, so the playlist's getter for a missing key returns null.
    if (value != null)
    {
      details.put(key, value);
    }
    return this;
  }

  /** Adds the entries of an album's four track arrays, used index by index. */
  public PlaylistExpander addTracks(String[] files, String[] titles, String[] descriptions, String[] trackTypes)
  {
    // The files array sets the count; the other three must be at least as long.
    for (int i = 0; i < files.length; i++)
    {
      entries.add(new String[] {files[i], titles[i], descriptions[i], trackTypes[i]});
    }
    return this;
  }

  /** Fetches the remote lists and returns the playlist; null if cancelled or a list failed. */
  public Playlist build()
  {
    // One shot only: a second call, or a call after cancel(), returns null.
    if (state != TaskState.PENDING)
    {
      return null;
    }
    state = TaskState.RUNNING;
    List<AudioItem> items = new ArrayList<AudioItem>();
    for (int i = 0; i < tracks.size(); i++)
    {
      AudioItem track = tracks.get(i);
      // at() falls back to the track's own value. Example: with 2 titles and 3 tracks, the third
      // track keeps its own title.
      items.add(new AudioItem(track.getUri(), at(titles, i, track.getTitle()),
          at(descriptions, i, track.getDescription()),
          TrackType.valueOf(at(trackTypes, i, track.getTrackType().name())),
          track.getArtist(), track.getAlbum(), track.getYear()));
    }
    try
    {
      for (String[] entry : entries)
      {
        // Checked only between entries, so a fetch already running goes on until it finishes or
        // times out.
        if (state == TaskState.CANCELLED)
        {
          return null;
        }
        // An unknown type name throws IllegalArgumentException out of build(), which is not caught
        // here.
        TrackType type = TrackType.valueOf(entry[3]);
        if (type == TrackType.PLAYLIST)
        {
          items.addAll(fetch(entry[0], entry[1], entry[2]));
        }
        else
        {
          items.add(new AudioItem(entry[0], entry[1], entry[2], type, "", "", ""));
        }
      }
    }
    catch (IOException e)
    {
      e.printStackTrace();
      // A cancelled expansion stays CANCELLED instead of being marked FAILED.
      if (state != TaskState.CANCELLED)
      {
        state = TaskState.FAILED;
      }
      return null;
    }
    // cancel() may have come during the last entry's fetch.
    if (state == TaskState.CANCELLED)
    {
      return null;
    }
    Playlist playlist = new Playlist(id, name, PlaylistSource.AUTOMATIC, items);
    // Not checked against the new item count, which the expanded lists may have changed.
    playlist.setCurrentIndex(currentIndex);
    playlist.details.putAll(details);
    playlist.timestamp = timestamp;
    state = TaskState.FINISHED;
    return playlist;
  }

  private static String at(String[] values, int index, String otherwise)
  {
    // The index must not be negative.
    return values != null && index < values.length ? values[index] : otherwise;
  }

  /**
   * Reads an .m3u list (one URL a line, '#' comments, "#EXTINF:seconds,title") or a .pls list
   * ("[playlist]", "FileN=url", "TitleN=title"). Relative entries are taken against the list's
   * URL; an entry without a title of its own takes the resource's.
   */
  private static List<AudioItem> fetch(String listUrl, String title, String description) throws IOException
  {
    URL base = new URL(listUrl);
    URLConnection connection = base.openConnection();
    connection.setConnectTimeout(TIMEOUT_MILLIS);
    connection.setReadTimeout(TIMEOUT_MILLIS);
    List<String> lines = new ArrayList<String>();
    // Read as UTF-8, whatever charset the server declares.
    BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
    try
    {
      for (String line = reader.readLine(); line != null; line = reader.readLine())
      {
        lines.add(line.trim());
      }
    }
    finally
    {
      reader.close();
    }
    // Only the first trimmed line decides the format, ignoring case; anything else is read as m3u.
    boolean pls = !lines.isEmpty() && lines.get(0).equalsIgnoreCase("[playlist]");
    Map<String, String> plsTitles = new HashMap<String, String>();
    for (String line : lines)
    {
      int equals = line.indexOf('=');
      // The key is the part after "Title". "Title2=Song" maps "2" to "Song". '=' must come after
      // at least one key character.
      if (equals > 5 && line.regionMatches(true, 0, "Title", 0, 5))
      {
        plsTitles.put(line.substring(5, equals), line.substring(equals + 1).trim());
      }
    }
    List<AudioItem> items = new ArrayList<AudioItem>();
    String extinf = null;
    for (String line : lines)
    {
      String uri = null;
      String entryTitle = null;
      int equals = line.indexOf('=');
      if (pls)
      {
        // "File2=..." takes its title from the "Title2" key. Every other .pls line adds nothing.
        if (equals > 4 && line.regionMatches(true, 0, "File", 0, 4))
        {
          uri = line.substring(equals + 1).trim();
          entryTitle = plsTitles.get(line.substring(4, equals));
        }
      }
      else if (line.startsWith("#EXTINF:"))
      {
        int comma = line.indexOf(',');
        // "#EXTINF:123,Song" gives "Song"; a line without a comma gives null. The title applies
        // only to the next URL line.
        extinf = comma < 0 ? null : line.substring(comma + 1).trim();
      }
      else if (line.length() > 0 && !line.startsWith("#"))
      {
        uri = line;
        entryTitle = extinf;
        extinf = null;
      }
      if (uri != null)
      {
        // A relative entry "a.mp3" in a list at ".../dir/list.m3u" becomes ".../dir/a.mp3". A
        // malformed entry throws MalformedURLException, an IOException, so the whole build fails.
        items.add(new AudioItem(new URL(base, uri).toString(),
            entryTitle != null && entryTitle.length() > 0 ? entryTitle : title,
            description, TrackType.FILE, "", "", ""));
      }
    }
    return items;
  }

  public void cancel()
  {
    // Overwrites any state, even FINISHED.
    state = TaskState.CANCELLED;
  }

  public boolean isCancelled()
  {
    return state == TaskState.CANCELLED;
  }

  public boolean isPending()
  {
    return state == TaskState.PENDING;
  }

  public boolean isRunning()
  {
    return state == TaskState.RUNNING;
  }
}
