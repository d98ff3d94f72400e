/*
 * Tests the audio cache service under Robolectric against a local HTTP server that answers every
 * path with the same 40000-byte body, covering download, refused and failed requests, cancel,
 * delete, and saving then reloading the cache. start builds and starts a service and registers its
 * controller, so runStartedServices can hand any intent the code starts for that class to the same
 * instance and build other services once. await polls a condition while it delivers those intents
 * and drains the main looper, because downloads run on worker threads that post back. The release
 * latch holds "/slow" responses partway until the test or tearDown opens it.
 */
package com.ixronia.nabil_alawadhy_mp3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest
{
  /**
   * Payload sent for every path; setUp fills it with the index cast to a byte, so values wrap
   * every 256 bytes (index 300 holds 44).
   */
  private static final byte[] AUDIO = new byte[40000];

  /**
   * Opened at most once per test; a "/slow" response waits on it for at most 10 s before sending
   * its second part.
   */
  private final CountDownLatch release = new CountDownLatch(1);
  /**
   * Keyed by service class name; an entry here means started intents for that class go to the
   * existing instance rather than a new one.
   */
  private final Map<String, ServiceController<? extends Service>> services =
      new HashMap<String, ServiceController<? extends Service>>();
  private Application app;
  private HttpServer server;
  private String base;
  /**
   * Incremented for every start command, so each delivery gets a new id.
   */
  private int startId;

  @Before
  public void setUp() throws IOException
  {
    for (int i = 0; i < AUDIO.length; i++)
    {
      AUDIO[i] = (byte) i;
    }
    app = RuntimeEnvironment.getApplication();
    // Port 0 lets the system pick a free port; base is built from the port actually bound.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", new HttpHandler()
    {
      @Override
      public void handle(HttpExchange exchange) throws IOException
      {
        String path = exchange.getRequestURI().getPath();
        boolean page = path.endsWith(".html");
        exchange.getResponseHeaders().add("Content-Type", page ? "text/html" : "audio/mpeg");
        // "/missing" paths get a 404 yet still send the full body, so the service must judge the
        // status code, not the absence of data.
        exchange.sendResponseHeaders(path.startsWith("/missing") ? 404 : 200, AUDIO.length);
        OutputStream out = exchange.getResponseBody();
        // The first 16384 bytes are flushed before any hold, so a client can already be
        // downloading while a slow response waits.
        out.write(AUDIO, 0, 16384);
        out.flush();
        if (path.startsWith("/slow"))
        {
          try
          {
            // The await result is ignored: after the 10 s timeout the rest of the body is sent
            // anyway.
            release.await(10, TimeUnit.SECONDS);
          }
          catch (InterruptedException e)
          {
            // Restores the interrupt flag so the server thread can still see it.
            Thread.currentThread().interrupt();
          }
        }
        // The remaining 23616 bytes (40000 − 16384) complete the declared length.
        out.write(AUDIO, 16384, AUDIO.length - 16384);
        exchange.close();
      }
    });
    server.start();
    base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
  }

  @After
  public void tearDown()
  {
    // Opening the latch first lets any handler still held on a "/slow" path return before the
    // server stops.
    release.countDown();
    server.stop(0);
  }

  private static Intent command(String action, String extra, String value)
  {
    return new Intent(action).putExtra(extra, value);
  }

  private AudioCacheService start(Intent intent)
  {
    // Storing the controller replaces any earlier one, so routed intents reach the latest
    // instance.
    ServiceController<AudioCacheService> c = Robolectric.buildService(AudioCacheService.class, intent);
    services.put(AudioCacheService.class.getName(), c);
    return c.create().startCommand(0, ++startId).get();
  }

  /** Plays the system's part: hands each intent the code started to its service, created once. */
  @SuppressWarnings("unchecked")
  private void runStartedServices() throws Exception
  {
    Intent intent;
    // Each call removes the intent it returns, so the loop ends once the queue is empty, including
    // intents queued by the deliveries themselves.
    while ((intent = shadowOf(app).getNextStartedService()) != null)
    {
      String name = intent.getComponent().getClassName();
      ServiceController<? extends Service> c = services.get(name);
      if (c == null)
      {
        // A class seen for the first time is built by name and created once; later intents reuse
        // it.
        c = Robolectric.buildService((Class<? extends Service>) Class.forName(name)).create();
        services.put(name, c);
      }
      c.withIntent(intent).startCommand(0, ++startId);
    }
  }

  /** Runs started services and main-looper work until the condition holds. */
  private void await(Callable<Boolean> condition) throws Exception
  {
    // Fails the test after 10 s; each round delivers started services, runs ready main-looper
    // tasks, then sleeps so worker threads progress.
    long end = System.currentTimeMillis() + 10000;
    while (!condition.call())
    {
      assertTrue("timed out", System.currentTimeMillis() < end);
      runStartedServices();
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(5);
    }
  }

  private Callable<Boolean> state(final AudioCacheService service, final String url, final CacheState state)
  {
    return new Callable<Boolean>()
    {
      @Override
      public Boolean call()
      {
        return service.getStatus(url) == state;
      }
    };
  }

  private AudioCacheService download(String url) throws Exception
  {
    // Waits for DOWNLOADED, so callers get a service whose file is complete.
    AudioCacheService service = start(command(AudioCacheService.ACTION_DOWNLOAD, AudioCacheService.EXTRA_FROM_URI, url));
    await(state(service, url, CacheState.DOWNLOADED));
    return service;
  }

  private boolean broadcastSent(String action)
  {
    // Worker threads may broadcast meanwhile: read by index, which an append does not break.
    List<Intent> sent = shadowOf(app).getBroadcastIntents();
    for (int i = 0; i < sent.size(); i++)
    {
      Intent intent = sent.get(i);
      if (intent != null && action.equals(intent.getAction()))
      {
        return true;
      }
    }
    return false;
  }

  @Test
  public void downloadIntentStoresTheFileInTheCacheAndARepeatFindsItReady() throws Exception
  {
    String url = base + "track.mp3";
    AudioCacheService service = download(url);
    // The cached file must sit directly in the cache directory and match the served bytes exactly.
    File file = new File(service.getPath(url));
    assertEquals(service.getCacheDirectory(), file.getParent());
    assertArrayEquals(AUDIO, Files.readAllBytes(file.toPath()));
    assertTrue(service.isCached(url));
    assertTrue(broadcastSent(AudioCacheService.BROADCAST_ACTION_DOWNLOADED));

    // A repeat request for a cached URL, sent straight to the instance, must answer READY and
    // broadcast ALREADY_IN_CACHE without starting any service.
    service.onStartCommand(command(AudioCacheService.ACTION_DOWNLOAD, AudioCacheService.EXTRA_FROM_URI, url), 0, 9);
    assertEquals(CacheState.READY, service.getStatus(url));
    assertTrue(broadcastSent(AudioCacheService.BROADCAST_ACTION_ALREADY_IN_CACHE));
    assertNull(shadowOf(app).getNextStartedService());
  }

  @Test
  public void refusedOrFailedDownloadsEndInErrorWithoutAFile() throws Exception
  {
    // One URL refused by its text/html type and one answered with 404; both must end in ERROR with
    // no file left.
    for (String name : new String[] {"page.html", "missing.mp3"})
    {
      String url = base + name;
      AudioCacheService service = start(command(AudioCacheService.ACTION_DOWNLOAD, AudioCacheService.EXTRA_FROM_URI, url));
      await(state(service, url, CacheState.ERROR));
      assertFalse(new File(service.getPath(url)).exists());
      assertFalse(service.isCached(url));
    }
  }

  @Test
  public void cancelStopsTheRunningDownloadAndDropsThePartialFile() throws Exception
  {
    final String url = base + "slow.mp3";
    AudioCacheService service = start(command(AudioCacheService.ACTION_DOWNLOAD, AudioCacheService.EXTRA_FROM_URI, url));
    // The "/slow" hold keeps the download in DOWNLOADING long enough to cancel it midway.
    await(state(service, url, CacheState.DOWNLOADING));
    service.cancelDownload(url);
    // Delivers any intent the cancel started before the server is released.
    runStartedServices();
    // Releasing the held response after the cancel checks that the late data does not turn the
    // download into a finished file.
    release.countDown();
    await(state(service, url, CacheState.CANCELLED));
    assertFalse(new File(service.getPath(url)).exists());
    assertFalse(service.isCached(url));
  }

  @Test
  public void deleteIntentRemovesTheCachedFile() throws Exception
  {
    String url = base + "track.mp3";
    AudioCacheService service = download(url);
    File file = new File(service.getPath(url));
    // Delete goes straight to the instance; the entry returns to READY once the file is gone.
    service.onStartCommand(command(AudioCacheService.ACTION_DELETE, AudioCacheService.EXTRA_FROM_URI, url), 0, 9);
    await(state(service, url, CacheState.READY));
    assertFalse(file.exists());
    assertFalse(service.isCached(url));
    assertTrue(broadcastSent(AudioCacheService.BROADCAST_ACTION_DELETED));
  }

  @Test
  public void cacheIsSavedOnDestroyAndLoadedAgainAfterARestart() throws Exception
  {
    final String name = "Audio66412_cache.dat";
    final String url = base + "track.mp3";
    // Loading a named cache file finishes asynchronously; the wait ends when the service reports
    // that file as current.
    final AudioCacheService first = start(command(AudioCacheService.ACTION_LOAD_CACHE, AudioCacheService.EXTRA_FILENAME, name));
    await(new Callable<Boolean>()
    {
      @Override
      public Boolean call()
      {
        return name.equals(first.currentCacheFile);
      }
    });
    first.onStartCommand(command(AudioCacheService.ACTION_DOWNLOAD, AudioCacheService.EXTRA_FROM_URI, url), 0, 9);
    await(state(first, url, CacheState.DOWNLOADED));
    String path = first.getPath(url);
    // Removing the controller before destroy makes any intent for the cache service started during
    // destroy build a fresh instance instead of reaching the destroyed one.
    services.remove(AudioCacheService.class.getName()).destroy();
    runStartedServices();
    await(new Callable<Boolean>()
    {
      @Override
      public Boolean call()
      {
        // The saver's broadcast marks the cache as written to disk.
        return broadcastSent(AudioCacheSaver.BROADCAST_SAVED);
      }
    });

    final AudioCacheService second = start(command(AudioCacheService.ACTION_LOAD_CACHE, AudioCacheService.EXTRA_FILENAME, name));
    // Right after start the loaded entry is not there yet, so loading is asynchronous; the wait
    // below sees it arrive with the same path.
    assertFalse(second.contains(url));
    await(state(second, url, CacheState.DOWNLOADED));
    assertTrue(second.isCached(url));
    assertEquals(path, second.getPath(url));
  }
}
