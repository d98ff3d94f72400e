package com.ixronia.nabil_alawadhy_mp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.ListActivity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.IOException;
import java.lang.reflect.Method;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

/**
 * The host's part for album screens under Robolectric, as a device does it: media info for every
 * data source, tags for assets, the AudioService that bindService hands to a screen's connection,
 * and the delivery of each intent a screen starts to its service (AudioService, the playlist
 * managers, SetRingtoneService). Also the checks that every album screen shares.
 */
final class AlbumTestSupport
{
  /** Every track plays for two seconds. */
  static final int DURATION = 2000;

  final Application app = RuntimeEnvironment.getApplication();
  final ServiceController<AudioService> audio;
  private int startId;

  AlbumTestSupport()
  {
    // Every data source lasts 2000 ms and prepares with no delay, so tracks start at once and
    // total time reads "0:02".
    ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(DURATION, 0));
    audio = Robolectric.buildService(AudioService.class).create();
    // bindService hands a screen the service's own binder, so the screen and the tests share one
    // AudioService instance.
    shadowOf(app).setComponentNameAndServiceForBindService(
        new ComponentName(app, AudioService.class), audio.get().onBind(null));
  }

  AudioService audioService()
  {
    return audio.get();
  }

  /** Opens a screen with the intent that started it, and runs what it started. */
  <T extends Activity> T open(Class<T> screen, Intent intent)
  {
    // setup() runs the screen through create, start, resume and becoming visible before anything
    // it started is run.
    T activity = Robolectric.buildActivity(screen, intent).setup().get();
    runServices();
    return activity;
  }

  /** Opens a screen as the home screen's tap does. */
  <T extends Activity> T open(Class<T> screen)
  {
    return open(screen, new Intent(app, screen).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
  }

  /** Hands each started intent to its service, and lets the main looper deliver the results. */
  void runServices()
  {
    // Idling first lets posted work from the screen start its services before they are collected.
    shadowOf(Looper.getMainLooper()).idle();
    Intent intent;
    while ((intent = shadowOf(app).getNextStartedService()) != null)
    {
      String name = intent.getComponent().getClassName();
      if (name.equals(AudioService.class.getName()))
      {
        // Each start gets a new id from 1 up, as a device would give.
        audio.withIntent(intent).startCommand(0, ++startId);
      }
      else
      {
        try
        {
          // asSubclass throws ClassCastException for a service that is not an IntentService. That
          // exception is not caught.
          Class<? extends IntentService> type = Class.forName(name).asSubclass(IntentService.class);
          IntentService service = Robolectric.buildService(type).create().get();
          // onHandleIntent is protected, so reflection calls it directly on the test thread, with
          // no worker thread.
          Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
          handle.setAccessible(true);
          handle.invoke(service, intent);
        }
        catch (ReflectiveOperationException e)
        {
          throw new AssertionError(name, e);
        }
      }
      // Idling after each intent delivers its broadcasts. Services those start are picked up by
      // the same loop.
      shadowOf(Looper.getMainLooper()).idle();
    }
  }

  /**
   * Registers an asset's tags as a device reads them from the asset's file; a null tag is left
   * out. Each opening of an asset gives another descriptor, so the asset is known by its offset.
   * No reset is needed: after each test Robolectric's resetter of ShadowMediaMetadataRetriever
   * clears the tags and calls DataSource.reset().
   */
  void addTags(String asset, String artist, String album, String year) throws IOException
  {
    // The key depends only on the offset, so any later opening of the same asset matches these
    // tags.
    DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
    AssetFileDescriptor afd = app.getAssets().openFd(asset);
    DataSource source =
        DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
    // The key is already built, so closing the descriptor does not affect the lookup.
    afd.close();
    ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, artist);
    if (album != null)
    {
      ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, album);
    }
    ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, year);
  }

  /**
   * Taps a row of a screen's list of the given size, and checks that the service plays that track
   * of the screen's playlist and that the controls follow: pause in place of play, the track's
   * title and its total time.
   */
  AudioService tap(ListActivity screen, Playlist playlist, int rows, int position, String title)
  {
    assertEquals(rows, screen.getListAdapter().getCount());
    shadowOf(screen.getListView()).performItemClick(position);
    runServices();
    AudioService service = audioService();
    assertSame(playlist, service.getPlaylist());
    assertTrue(service.isPlaying());
    assertEquals(title, service.getCurrentItem().getTitle());
    View root = screen.getWindow().getDecorView();
    showsInPlaceOf(root, R.id.pause, R.id.play);
    assertEquals(title, text(root, R.id.track_title));
    assertEquals("0:02", text(root, R.id.time_total));
    return service;
  }

  /** Taps pause, and checks that the service pauses and that play takes pause's place. */
  void pause(Activity screen)
  {
    screen.findViewById(R.id.pause).performClick();
    runServices();
    assertTrue(audioService().isPaused());
    showsInPlaceOf(screen.getWindow().getDecorView(), R.id.play, R.id.pause);
  }

  private static void showsInPlaceOf(View root, int shown, int gone)
  {
    assertTrue(root.findViewById(shown).isShown());
    assertEquals(View.GONE, root.findViewById(gone).getVisibility());
  }

  /** Picks a context menu entry: the group names the job, the id is the list position. */
  static boolean contextItem(Activity screen, int group, int position)
  {
    // The menu item's id carries the list position.
    RoboMenuItem item = new RoboMenuItem(position);
    item.setGroupId(group);
    return screen.onContextItemSelected(item);
  }

  /**
   * Checks the rows of a track info view: the tags, the description, no album row for a null
   * album, and no stream status for an asset.
   */
  static void checkInfo(View info, String title, String artist, String album, String year, String description)
  {
    assertEquals(title, text(info, R.id.title_text));
    assertEquals(artist, text(info, R.id.artist_text));
    if (album == null)
    {
      assertEquals(View.GONE, info.findViewById(R.id.album_text).getVisibility());
    }
    else
    {
      assertEquals(album, text(info, R.id.album_text));
    }
    assertEquals(year, text(info, R.id.year_text));
    assertEquals(description, text(info, R.id.description_text));
    // Assets never show the stream status row.
    assertEquals(View.GONE, info.findViewById(R.id.shoutcast_text).getVisibility());
  }

  /** The text of a text view under root. */
  static String text(View root, int id)
  {
    return ((TextView) root.findViewById(id)).getText().toString();
  }
}
