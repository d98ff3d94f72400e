package com.ixronia.nabil_alawadhy_mp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class Audio66785Test
{
  private final AlbumTestSupport host = new AlbumTestSupport();
  private final Audio66785 screen = host.open(Audio66785.class);

  @After
  public void resetDataSources()
  {
    DataSource.reset();
  }

  private static String text(View root, int id)
  {
    return ((TextView)root.findViewById(id)).getText().toString();
  }

  /** The context menu's "Track info" entry for the first row. */
  private void showTrackInfo()
  {
    RoboMenuItem item = new RoboMenuItem(0);
    item.setGroupId(6);
    assertTrue(screen.onContextItemSelected(item));
  }

  @Test
  public void tapPlaysTheAlbumAndTheControlsFollow()
  {
    ListView list = screen.getListView();
    assertEquals(3, list.getAdapter().getCount());
    shadowOf(list).performItemClick(1);
    host.runServices();

    AudioService service = host.audioService();
    assertSame(screen.playlist, service.getPlaylist());
    assertTrue(service.isPlaying());
    assertEquals("Tone in B", service.getCurrentItem().getTitle());
    assertEquals(View.GONE, screen.findViewById(R.id.play).getVisibility());
    assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
    View root = screen.getWindow().getDecorView();
    assertEquals("Tone in B", text(root, R.id.track_title));
    assertEquals("0:02", text(root, R.id.time_total));

    screen.findViewById(R.id.pause).performClick();
    host.runServices();
    assertTrue(service.isPaused());
    assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());

    screen.findViewById(R.id.next).performClick();
    host.runServices();
    assertEquals("Tone in D", service.getCurrentItem().getTitle());
    assertTrue(service.isPlaying());
  }

  @Test
  public void trackInfoFromTheContextMenuShowsTheTagsAndDescription() throws Exception
  {
    // The device reads the tags from the asset's file; here they are registered for its offset.
    DataSource.setFileDescriptorTransform((fd, offset) -> "asset at " + offset);
    AssetFileDescriptor afd = screen.getAssets().openFd("Audio66785/01.wav");
    DataSource source = DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
    ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Nabil");
    ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Tones");
    ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "2013");

    showTrackInfo();
    ((AsyncTask)screen.infoLoadTask).get();
    shadowOf(Looper.getMainLooper()).idle();

    Dialog dialog = ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    View info = dialog.findViewById(R.id.scrollview);
    assertEquals("Tone in G", text(info, R.id.title_text));
    assertEquals("Nabil", text(info, R.id.artist_text));
    assertEquals("Tones", text(info, R.id.album_text));
    assertEquals("2013", text(info, R.id.year_text));
    assertEquals("A one-second sine tone at 392 Hz.", text(info, R.id.description_text));
    // The lookup is over: nothing is left to cancel or to look up again after a rotation.
    assertNull(screen.infoLoadTask);
    assertNull(screen.pendingItem);
  }

  @Test
  public void cancellingTheProgressDialogStopsTheLookup()
  {
    // The lookup is still waiting for a thread when the user cancels.
    ShadowPausedAsyncTask.overrideExecutor(new ArrayList<Runnable>()::add);
    showTrackInfo();
    AsyncTask lookup = (AsyncTask)screen.infoLoadTask;
    ShadowDialog.getLatestDialog().cancel();
    shadowOf(Looper.getMainLooper()).idle();

    assertTrue(lookup.isCancelled());
    assertNull(screen.infoLoadTask);
    assertFalse(screen.showingTrackInfo);
  }
}
