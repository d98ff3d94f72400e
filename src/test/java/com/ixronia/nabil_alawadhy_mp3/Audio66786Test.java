package com.ixronia.nabil_alawadhy_mp3;

import static org.junit.Assert.assertEquals;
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
public class Audio66786Test
{
  private final AlbumTestSupport host = new AlbumTestSupport();
  private final Audio66786 screen = host.open(Audio66786.class);

  private String text(int id)
  {
    return ((TextView) screen.findViewById(id)).getText().toString();
  }

  @Test
  public void aTappedTrackPlaysAndTheControlsFollowTheService()
  {
    ListView list = screen.getListView();
    assertEquals(3, list.getAdapter().getCount());
    list.performItemClick(null, 1, 1);
    host.runServices();

    AudioService service = host.audioService();
    assertSame(screen.playlist, service.getPlaylist());
    assertTrue(service.isPlaying());
    assertEquals("Tone in G", service.getNowPlayingText());
    assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
    assertEquals(View.GONE, screen.findViewById(R.id.play).getVisibility());
    assertEquals("Tone in G", text(R.id.track_title));
    assertEquals("0:02", text(R.id.time_total));

    screen.findViewById(R.id.next).performClick();
    host.runServices();
    assertEquals("Tone in B", text(R.id.track_title));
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

    RoboMenuItem item = new RoboMenuItem(0);
    item.setGroupId(6);
    screen.onContextItemSelected(item);
    ((AsyncTask) screen.infoTask).get();
    shadowOf(Looper.getMainLooper()).idle();

    Dialog dialog = ShadowDialog.getLatestDialog();
    assertEquals("Tone in E", ((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
    assertEquals("Nabil", ((TextView) dialog.findViewById(R.id.artist_text)).getText().toString());
    assertEquals("Tones", ((TextView) dialog.findViewById(R.id.album_text)).getText().toString());
    assertEquals("2013", ((TextView) dialog.findViewById(R.id.year_text)).getText().toString());
    assertEquals("A one-second sine tone at 330 Hz.",
        ((TextView) dialog.findViewById(R.id.description_text)).getText().toString());
    assertEquals(null, screen.infoTask);
  }
}
