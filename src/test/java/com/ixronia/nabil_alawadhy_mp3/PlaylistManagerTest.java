/*
 * Tests the playlist manager services as the album screens drive them, calling onHandleIntent
 * directly and checking broadcasts, the stored status and the static playlist held by
 * Audio46760_PlaylistManager. setUp clears that playlist and starts an empty local HTTP server;
 * serve adds paths that return remote list files. ResourcesManager swaps getStringArray so an
 * expand reads test arrays. Load, save, expand and cancel are covered, including a cancel that
 * arrives while an expand waits on the server.
 */
package com.ixronia.nabil_alawadhy_mp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Drives the playlist managers as the album screens do: intents with their action strings. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest
{
  /**
   * Package prefix; actions become PREFIX + screen + ".PlaylistManager.action." + name.
   */
  static final String PREFIX = "com.ixronia.nabil_alawadhy_mp3.";
  /**
   * Prefix for every extra key the managers read and broadcast.
   */
  static final String EXTRA = PREFIX + "PlaylistManager.extra.";

  /** Audio46760's manager with the four track arrays given by the test (ids 1 to 4). */
  public static class ResourcesManager extends Audio46760_PlaylistManager
  {
    /**
     * Set by each test before expanding; resource id n reads arrays[n − 1], so only ids 1 to 4 are
     * valid.
     */
    static String[][] arrays;

    @Override
    public Resources getResources()
    {
      Resources res = super.getResources();
      // Wraps the real resources with the same assets, metrics and configuration, overriding only
      // string arrays.
      return new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration())
      {
        @Override
        public String[] getStringArray(int id)
        {
          return arrays[id - 1];
        }
      };
    }
  }

  Application app;
  HttpServer server;
  String base;

  @Before
  public void setUp() throws IOException
  {
    app = RuntimeEnvironment.getApplication();
    // The playlist is static, so it is cleared before each test.
    Audio46760_PlaylistManager.setPlaylist(null);
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.start();
    base = "http://127.0.0.1:" + server.getAddress().getPort();
  }

  @After
  public void tearDown()
  {
    server.stop(0);
  }

  void serve(String path, final String body, final Runnable before)
  {
    // before runs inside the handler ahead of the response, letting a test act while a manager
    // waits on this request.
    server.createContext(path, (HttpExchange exchange) -> {
      if (before != null)
      {
        before.run();
      }
      // getBytes with a charset name may throw UnsupportedEncodingException, an IOException that
      // handle may throw.
      byte[] bytes = body.getBytes("UTF-8");
      exchange.sendResponseHeaders(200, bytes.length);
      try (OutputStream out = exchange.getResponseBody())
      {
        out.write(bytes);
      }
    });
  }

  Intent intent(String screen, String action, Class<?> manager)
  {
    // e.g. screen "Audio46760" with "LOAD" gives
    // "com.ixronia.nabil_alawadhy_mp3.Audio46760.PlaylistManager.action.LOAD".
    return new Intent(PREFIX + screen + ".PlaylistManager.action." + action, null, app, manager);
  }

  /** The broadcasts sent so far, as "ACTION STATUS" with the action's last part. */
  List<String> broadcasts()
  {
    List<String> sent = new ArrayList<String>();
    for (Intent i : shadowOf(app).getBroadcastIntents())
    {
      // Every broadcast must carry the default category.
      assertTrue(i.hasCategory(Intent.CATEGORY_DEFAULT));
      String action = i.getAction().substring(i.getAction().lastIndexOf('.') + 1);
      // e.g. "PLAYLIST_NOT_LOADED NOT_FOUND"; broadcasts with no status extra keep just the name.
      sent.add(action + (i.hasExtra(EXTRA + "STATUS") ? " " + i.getStringExtra(EXTRA + "STATUS") : ""));
    }
    return sent;
  }

  Intent expand(String... types)
  {
    Intent expand = intent("Audio46760", "EXPAND", ResourcesManager.class);
    // Ids 1 to 4 select files, titles, descriptions and track types from ResourcesManager.arrays.
    expand.putExtra(EXTRA + "FILES_RES_ID", 1);
    expand.putExtra(EXTRA + "TITLES_RES_ID", 2);
    expand.putExtra(EXTRA + "DESCRIPTIONS_RES_ID", 3);
    expand.putExtra(EXTRA + "TRACK_TYPES_RES_ID", 4);
    expand.putExtra(EXTRA + "FILENAME", "Audio46760_playlist.json");
    expand.putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
    // Expand works on this static playlist, whose id the expanded broadcast reports.
    Audio46760_PlaylistManager.setPlaylist(new PlaylistBuilder(app).setId("Audio46760/playlist_1")
        .setSource(PlaylistSource.AUTOMATIC).setPlayOrder(PlayOrder.SEQUENTIAL)
        .setRepeatMode(RepeatMode.OFF).setOwner("com.ixronia.nabil_alawadhy_mp3.Audio46760").build());
    return expand;
  }

  @Test
  public void loadWithoutSavedFileIsNotLoadedWithNotFound()
  {
    // 46762's manager used a com.example prefix that its screen never sends.
    Audio46762_PlaylistManager manager = Robolectric.buildService(Audio46762_PlaylistManager.class).create().get();
    Intent load = intent("Audio46762", "LOAD", Audio46762_PlaylistManager.class);
    load.putExtra(EXTRA + "FILENAME", "Audio46762_playlist.json");
    // No saved file exists, so the load ends NOT_LOADED with NOT_FOUND, which readStatus reads
    // back.
    manager.onHandleIntent(load);
    assertEquals("[PLAYLIST_NOT_LOADED NOT_FOUND]", broadcasts().toString());
    assertEquals(PlaylistStatus.NOT_FOUND, Audio46762_PlaylistManager.readStatus(app));
  }

  @Test
  public void savedPlaylistLoadsFreshAndPastItsMaxAgeIsStale() throws Exception
  {
    List<AudioItem> items = new ArrayList<AudioItem>();
    items.add(new AudioItem("a.ogg", "A", "first", TrackType.ASSET, "", "", ""));
    items.add(new AudioItem("http://localhost:8000/live", "Live", "", TrackType.STREAM, "", "", ""));
    Playlist saved = new Playlist("Audio46760/playlist_1", "Audio46760", PlaylistSource.AUTOMATIC, items);
    // A non-zero index checks that the current position survives save and load.
    saved.setCurrentIndex(1);
    Audio46760_PlaylistManager manager = Robolectric.buildService(Audio46760_PlaylistManager.class).create().get();
    Audio46760_PlaylistManager.setPlaylist(saved);
    Intent save = intent("Audio46760", "SAVE", Audio46760_PlaylistManager.class);
    save.putExtra(EXTRA + "FILENAME", "Audio46760_playlist.json");
    manager.onHandleIntent(save);
    Audio46760_PlaylistManager.setPlaylist(null);

    Intent load = intent("Audio46760", "LOAD", Audio46760_PlaylistManager.class);
    load.putExtra(EXTRA + "FILENAME", "Audio46760_playlist.json");
    // One day's maximum age: the file was just written, so the load is FRESH.
    load.putExtra(EXTRA + "MAX_AGE_MILLISECS", 86400000L);
    manager.onHandleIntent(load);
    Playlist loaded = Audio46760_PlaylistManager.getPlaylist();
    assertTrue(loaded.isSamePlaylist(saved));
    assertEquals(1, loaded.getCurrentIndex());
    assertEquals(TrackType.STREAM, loaded.getItem(1).getTrackType());
    assertEquals("first", loaded.getItem(0).getDescription());
    assertEquals(PlaylistStatus.FRESH, Audio46760_PlaylistManager.getStatus(app));

    // After 20 ms a 10 ms maximum age makes the same file STALE.
    Thread.sleep(20);
    load.putExtra(EXTRA + "MAX_AGE_MILLISECS", 10L);
    manager.onHandleIntent(load);
    assertEquals("[PLAYLIST_SAVED, PLAYLIST_LOADED, PLAYLIST_NOT_LOADED STALE]", broadcasts().toString());
  }

  @Test
  public void expandReplacesRemoteListsByTheirEntriesAndSaves()
  {
    // The m3u list gives an absolute URL titled by EXTINF, a blank line, and a relative "two.mp3"
    // that resolves against the list's "/lists/" directory.
    serve("/lists/a.m3u", "#EXTM3U\n#EXTINF:61,First\n" + base + "/one.mp3\n\ntwo.mp3\n", null);
    // The pls entry's relative file resolves against the server root and takes its title from
    // Title1.
    serve("/b.pls", "[playlist]\nFile1=three.mp3\nTitle1=Third\nNumberOfEntries=1\n", null);
    ResourcesManager.arrays = new String[][] {
        {"intro.ogg", base + "/lists/a.m3u", base + "/b.pls"},
        {"Intro", "List A", "List B"}, {"", "from a", "from b"}, {"ASSET", "PLAYLIST", "PLAYLIST"}};
    ResourcesManager manager = Robolectric.buildService(ResourcesManager.class).create().get();
    manager.onHandleIntent(expand());

    assertEquals("[PLAYLIST_EXPANDED, PLAYLIST_SAVED]", broadcasts().toString());
    assertEquals("Audio46760/playlist_1",
        shadowOf(app).getBroadcastIntents().get(0).getStringExtra(EXTRA + "PLAYLIST_ID"));
    Playlist expanded = Audio46760_PlaylistManager.getPlaylist();
    // Intro plus two m3u entries plus one pls entry; "two.mp3" has no EXTINF title, so it takes
    // the list's title "List A".
    assertEquals(4, expanded.size());
    assertEquals("intro.ogg", expanded.getItemUri(0));
    assertEquals(TrackType.ASSET, expanded.getItem(0).getTrackType());
    assertEquals(base + "/one.mp3", expanded.getItemUri(1));
    assertEquals("First", expanded.getItem(1).getTitle());
    assertEquals(base + "/lists/two.mp3", expanded.getItemUri(2));
    assertEquals("List A", expanded.getItem(2).getTitle());
    assertEquals(base + "/three.mp3", expanded.getItemUri(3));
    assertEquals("Third", expanded.getItem(3).getTitle());
    assertEquals("from b", expanded.getItem(3).getDescription());
    assertEquals(TrackType.FILE, expanded.getItem(3).getTrackType());
    assertEquals(PlaylistStatus.SAVED, Audio46760_PlaylistManager.getStatus(app));

    // The screen's list shows the expanded tracks.
    PlaylistAdapter adapter = new PlaylistAdapter(app, expanded, R.layout.audio_list_row_audio46760);
    View row = adapter.getView(1, null, null);
    assertEquals("First", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
  }

  @Test
  public void cancelWhileExpandingReportsCancelledExpanding()
  {
    final ResourcesManager manager = Robolectric.buildService(ResourcesManager.class).create().get();
    final Intent cancel = intent("Audio46760", "CANCEL", ResourcesManager.class);
    // The server runs the cancel while the expand waits for "/a.m3u", so the cancel arrives
    // mid-expand.
    serve("/a.m3u", "one.mp3\n", () -> manager.onStartCommand(cancel, 0, 2));
    ResourcesManager.arrays = new String[][] {
        {base + "/a.m3u", "intro.ogg"}, {"List A", "Intro"}, {"", ""}, {"PLAYLIST", "ASSET"}};
    manager.onHandleIntent(expand());

    assertEquals("ERROR CANCELLED_EXPANDING", broadcasts().get(0));
    assertEquals(PlaylistStatus.CANCELLED_EXPANDING, Audio46760_PlaylistManager.getStatus(app));
    // A cancelled expand does not save the playlist file.
    assertFalse(app.getFileStreamPath("Audio46760_playlist.json").exists());
  }

  @Test
  public void cancelBeforeTheExpandIsHandledReportsTheCancelAlone()
  {
    ResourcesManager manager = Robolectric.buildService(ResourcesManager.class).create().get();
    // A cancel delivered before the expand is handled makes the expand report only
    // CANCELLED_EXPANDING.
    manager.onStartCommand(intent("Audio46760", "CANCEL", ResourcesManager.class), 0, 1);
    manager.onHandleIntent(expand());

    assertEquals("[ERROR CANCELLED_EXPANDING]", broadcasts().toString());
    assertEquals(PlaylistStatus.CANCELLED_EXPANDING, Audio46760_PlaylistManager.getStatus(app));
  }
}
