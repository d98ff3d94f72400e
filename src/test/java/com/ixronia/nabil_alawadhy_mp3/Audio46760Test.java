package com.ixronia.nabil_alawadhy_mp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class Audio46760Test
{
  private final AlbumTestSupport host = new AlbumTestSupport();
  private final Audio46760 screen = host.open(Audio46760.class);

  private String text(View root, int id)
  {
    return ((TextView) root.findViewById(id)).getText().toString();
  }

  @Test
  public void aTappedTrackPlaysAndTheControlsFollowTheService()
  {
    ListView list = screen.getListView();
    assertEquals(2, list.getAdapter().getCount());
    list.performItemClick(null, 0, 0);
    host.runServices();

    AudioService service = host.audioService();
    assertSame(screen.playlist, service.getPlaylist());
    assertTrue(service.isPlaying());
    assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
    assertEquals(View.GONE, screen.findViewById(R.id.play).getVisibility());
    assertEquals("Long tone", text(screen.getWindow().getDecorView(), R.id.track_title));
    assertEquals("0:02", text(screen.getWindow().getDecorView(), R.id.time_total));

    screen.findViewById(R.id.next).performClick();
    host.runServices();
    assertEquals("Short chime", text(screen.getWindow().getDecorView(), R.id.track_title));
    screen.findViewById(R.id.pause).performClick();
    host.runServices();
    assertTrue(service.isPaused());
    assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
  }

  @Test
  public void trackInfoFromTheContextMenuShowsTheTagsAndDescription() throws Exception
  {
    // The device reads these tags from the asset's descriptor.
    DataSource.setFileDescriptorTransform((fd, offset) -> "asset");
    DataSource asset = DataSource.toDataSource("asset");
    ShadowMediaMetadataRetriever.addMetadata(asset, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Nabil");
    ShadowMediaMetadataRetriever.addMetadata(asset, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Tones");
    ShadowMediaMetadataRetriever.addMetadata(asset, MediaMetadataRetriever.METADATA_KEY_YEAR, "2013");

    RoboMenuItem item = new RoboMenuItem(1);
    item.setGroupId(6);
    screen.onContextItemSelected(item);
    ((AsyncTask) screen.currentTask).get();
    shadowOf(Looper.getMainLooper()).idle();

    View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
    assertEquals("Short chime", text(dialog, R.id.title_text));
    assertEquals("Nabil", text(dialog, R.id.artist_text));
    assertEquals("Tones", text(dialog, R.id.album_text));
    assertEquals("2013", text(dialog, R.id.year_text));
    assertEquals("A half-second chime.", text(dialog, R.id.description_text));
    assertNull(screen.currentTask);
    assertNull(screen.pendingTrack);
  }
}
