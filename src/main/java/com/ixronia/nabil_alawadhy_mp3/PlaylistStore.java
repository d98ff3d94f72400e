package com.ixronia.nabil_alawadhy_mp3;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Reads and writes a playlist as JSON in a file of the app's private storage
 * ("AudioNNNNN_playlist.json"). The file holds its save time, which load() reads into timestamp
 * for the age check before toPlaylist() builds the Playlist. A PlaylistManager cancels a load
 * from another thread by setting state to CANCELLED.
 */
public class PlaylistStore
{
  /**
   * Volatile, so a cancel set on another thread is seen between reads in load().
   */
  volatile TaskState state = TaskState.PENDING;
  /** The save time read by load(), in ms since the epoch. */
  long timestamp;

  private final Playlist playlist;
  private JSONObject json;

  /** A store for loading. */
  public PlaylistStore()
  {
    this(null);
  }

  /** A store for saving the given playlist. */
  public PlaylistStore(Playlist playlist)
  {
    this.playlist = playlist;
  }

  /** Reads the file and its save time; FileNotFoundException when there is none. */
  public void load(Context context, String fileName) throws IOException
  {
    // A load cancelled before it starts reads nothing and leaves json unset. toPlaylist needs a
    // load that finished.
    if (state == TaskState.CANCELLED)
    {
      return;
    }
    state = TaskState.RUNNING;
    try
    {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      InputStream in = context.openFileInput(fileName);
      try
      {
        byte[] buffer = new byte[8192];
        // Cancellation is checked between 8192-byte reads. The bytes read so far are then dropped,
        // not parsed.
        for (int n = in.read(buffer); n >= 0 && state != TaskState.CANCELLED; n = in.read(buffer))
        {
          bytes.write(buffer, 0, n);
        }
      }
      finally
      {
        in.close();
      }
      if (state == TaskState.CANCELLED)
      {
        return;
      }
      // Matches the UTF-8 that save() writes.
      json = new JSONObject(bytes.toString("UTF-8"));
      // A file without "timestamp" fails as an IOException through the JSONException catch.
      timestamp = json.getLong("timestamp");
      state = TaskState.FINISHED;
    }
    catch (IOException e)
    {
      state = TaskState.FAILED;
      // Rethrown as is, so a missing file still reaches the caller as FileNotFoundException.
      throw e;
    }
    catch (JSONException e)
    {
      state = TaskState.FAILED;
      // JSON errors are wrapped, so callers handle a single exception type.
      throw new IOException(e);
    }
  }

  /** Builds the playlist that load() read. */
  public Playlist toPlaylist(Context context) throws IOException
  {
    try
    {
      JSONArray array = json.getJSONArray("items");
      List<AudioItem> items = new ArrayList<AudioItem>();
      for (int i = 0; i < array.length(); i++)
      {
        JSONObject item = array.getJSONObject(i);
        items.add(new AudioItem(item.getString("uri"), item.getString("title"),
            item.getString("description"), TrackType.valueOf(item.getString("type")),
            item.getString("artist"), item.getString("album"), item.getString("year")));
      }
      Playlist loaded = new Playlist(json.getString("id"), json.getString("name"),
          json.isNull("source") ? null : PlaylistSource.valueOf(json.getString("source")), items);
      // Not checked against the number of items read.
      loaded.setCurrentIndex(json.getInt("currentIndex"));
      loaded.setPlayOrder(PlayOrder.valueOf(json.getString("playOrder")));
      loaded.setRepeatMode(RepeatMode.valueOf(json.getString("repeatMode")));
      loaded.timestamp = timestamp;
      JSONObject details = json.getJSONObject("details");
      for (Iterator<String> keys = details.keys(); keys.hasNext();)
      {
        String key = keys.next();
        loaded.details.put(key, details.getString(key));
      }
      return loaded;
    }
    catch (JSONException | IllegalArgumentException e)
    {
      throw new IOException(e);
    }
  }

  /** Writes the playlist with the current time as its save time. */
  public void save(Context context, String fileName) throws IOException
  {
    // No cancel check here; a save always runs.
    state = TaskState.RUNNING;
    try
    {
      JSONArray items = new JSONArray();
      for (AudioItem item : playlist.getTracks())
      {
        items.put(new JSONObject().put("uri", item.getUri()).put("title", item.getTitle())
            .put("description", item.getDescription()).put("type", item.getTrackType().name())
            .put("artist", item.getArtist()).put("album", item.getAlbum()).put("year", item.getYear()));
      }
      // The same value is written to the file and kept in timestamp.
      timestamp = System.currentTimeMillis();
      JSONObject out = new JSONObject().put("timestamp", timestamp).put("id", playlist.getId())
          .put("name", playlist.getName())
          .put("source", playlist.getSource() == null ? JSONObject.NULL : playlist.getSource().name())
          .put("currentIndex", playlist.getCurrentIndex()).put("playOrder", playlist.getPlayOrder().name())
          .put("repeatMode", playlist.getRepeatMode().name()).put("details", new JSONObject(playlist.details))
          .put("items", items);
      // MODE_PRIVATE replaces any earlier file of that name.
      OutputStream stream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
      try
      {
        stream.write(out.toString().getBytes("UTF-8"));
      }
      finally
      {
        stream.close();
      }
      state = TaskState.FINISHED;
    }
    catch (IOException e)
    {
      state = TaskState.FAILED;
      throw e;
    }
    catch (JSONException e)
    {
      state = TaskState.FAILED;
      throw new IOException(e);
    }
  }

  public boolean isCancelled()
  {
    return state == TaskState.CANCELLED;
  }

  public boolean isFailed()
  {
    return state == TaskState.FAILED;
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
