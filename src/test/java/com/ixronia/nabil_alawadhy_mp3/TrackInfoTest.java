/*
 * Runs MetadataTask and RemoteTrackInfoTask to completion under Robolectric and checks the single
 * result each passes to its callback. finish waits for the background work and then idles the main
 * looper so the result callback runs. serve starts a local server that answers only the path
 * /7.html; the remote task is given a /stream URL on that host and port, so the values it parses
 * come from that page.
 */
package com.ixronia.nabil_alawadhy_mp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest
{
  /** Waits for the background work, then lets the UI thread deliver the result. */
  private static void finish(AsyncTask task) throws Exception
  {
    // get() returns once the background work is done. The result is delivered on the main looper,
    // which the idle then runs.
    task.get();
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** A status-page server on 127.0.0.1 answering every request with the given code and body. */
  private static HttpServer serve(final int code, final String body) throws Exception
  {
    // Port 0 lets the system pick a free port, which streamInfo reads back from getAddress.
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/7.html", exchange -> {
      // The content length is the byte count of the UTF-8 body, not its character count.
      byte[] bytes = body.getBytes("UTF-8");
      exchange.sendResponseHeaders(code, bytes.length);
      OutputStream out = exchange.getResponseBody();
      out.write(bytes);
      out.close();
    });
    server.start();
    return server;
  }

  private static StreamInfo streamInfo(HttpServer server) throws Exception
  {
    List<StreamInfo> results = new ArrayList<StreamInfo>();
    // Each result is collected in the list, so the assertion below can check that exactly one was
    // delivered.
    RemoteTrackInfoTask task = new RemoteTrackInfoTask(results::add);
    task.execute("http://127.0.0.1:" + server.getAddress().getPort() + "/stream");
    finish(task);
    assertEquals(1, results.size());
    return results.get(0);
  }

  @Test
  public void metadataTaskReadsTheTagsOfOneAssetDescriptor() throws Exception
  {
    // A screen passes the descriptor of Audio46760/info.wav alone, not in an array.
    AssetFileDescriptor afd = RuntimeEnvironment.getApplication().getAssets().openFd("Audio46760/info.wav");
    // The shadow retriever keys its tags by data source. The task must open the retriever with
    // this descriptor's file descriptor, start offset and length for these tags to be found.
    DataSource source = DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
    ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, "Nabil");
    ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Odes");
    ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "2012");

    List<TrackMetadata> results = new ArrayList<TrackMetadata>();
    MetadataTask task = new MetadataTask(results::add);
    task.execute(afd);
    finish(task);

    assertEquals(1, results.size());
    assertEquals("Nabil", results.get(0).getArtist());
    assertEquals("Odes", results.get(0).getAlbum());
    assertEquals("2012", results.get(0).getYear());
  }

  @Test
  public void remoteTrackInfoTaskReadsTheStreamServersStatusPage() throws Exception
  {
    // The fields are current listeners, status, peak, maximum, unique listeners, bitrate and then
    // the title. The title keeps its own comma, so everything from the seventh field on is the
    // title.
    HttpServer server = serve(200, "<html><body>3,1,5,32,2,64,Qasida, part 2</body></html>");
    try
    {
      StreamInfo info = streamInfo(server);
      assertEquals(3, info.getCurrentListeners());
      assertEquals(1, info.getStatus());
      assertEquals(5, info.getPeakListeners());
      assertEquals(32, info.getMaxListeners());
      assertEquals(2, info.getUniqueListeners());
      assertEquals(64, info.getBitrate());
      assertEquals("Qasida, part 2", info.getSongTitle());
    }
    finally
    {
      server.stop(0);
    }
  }

  @Test
  public void remoteTrackInfoTaskGivesTheEmptyInfoWhenTheServerFails() throws Exception
  {
    // Both a 500 status and a body with only three fields must return the shared empty instance;
    // assertSame checks identity, not equal contents.
    HttpServer failing = serve(500, "<html><body>3,1,5,32,2,64,Song</body></html>");
    HttpServer garbled = serve(200, "<html><body>3,1,5</body></html>");
    try
    {
      assertSame(StreamInfo.empty(), streamInfo(failing));
      assertSame(StreamInfo.empty(), streamInfo(garbled));
    }
    finally
    {
      failing.stop(0);
      garbled.stop(0);
    }
  }
}
