package com.ixronia.nabil_alawadhy_mp3;

import static org.junit.Assert.assertEquals;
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
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class Audio66775Test
{
  private final AlbumTestSupport host = new AlbumTestSupport();
  private final Audio66775 screen = host.open(Audio66775.class);

  @After
  public void resetDataSources()
  {
    DataSource.reset();
  }

  private static String text(View root, int id)
  {
    return ((TextView) root.findViewById(id)).getText().toString();
  }

  @Test
  public void aTappedTrackPlaysAndTheControlsFollowTheService()
  {
    View root = screen.getWindow().getDecorView();
    ListView list = screen.getListView();
    assertEquals(3, list.getAdapter().getCount());

    shadowOf(list).performItemClick(0);
    host.runServices();
    AudioService service = host.audioService();
    assertSame(screen.playlist, service.getPlaylist());
    assertTrue(service.isPlaying());
    assertEquals("Tone in A", text(root, R.id.track_title));
    assertEquals("0:02", text(root, R.id.time_total));
    assertEquals(View.GONE, screen.findViewById(R.id.play).getVisibility());
    assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());

    screen.findViewById(R.id.pause).performClick();
    host.runServices();
    assertTrue(service.isPaused());
    assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());

    screen.findViewById(R.id.next).performClick();
    host.runServices();
    assertEquals("Tone in D", text(root, R.id.track_title));
    SeekBar seekBar = (SeekBar) screen.findViewById(R.id.seekbar);
    shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 1000, true);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(1000, service.getPosition());
    assertEquals("0:01", text(root, R.id.time_current));
  }

  @Test
  public void trackInfoFromTheContextMenuShowsTheTagsAndDescription() throws Exception
  {
    // The device reads the tags from the asset's file; here they are registered for its offset.
    DataSource.setFileDescriptorTransform((fd, offset) -> "asset at " + offset);
    AssetFileDescriptor afd = screen.getAssets().openFd("Audio66775/02.wav");
    DataSource source = DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
    ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Nabil");
    ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Tones");
    ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "2014");

    RoboMenuItem item = new RoboMenuItem(1);
    item.setGroupId(6);
    assertTrue(screen.onContextItemSelected(item));
    ((AsyncTask) screen.trackInfoTask).get();
    shadowOf(Looper.getMainLooper()).idle();

    Dialog dialog = ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    View info = dialog.findViewById(R.id.scrollview);
    assertEquals("Tone in D", text(info, R.id.title_text));
    assertEquals("Nabil", text(info, R.id.artist_text));
    assertEquals("Tones", text(info, R.id.album_text));
    assertEquals("2014", text(info, R.id.year_text));
    assertEquals("A one-second tone at 587 Hz.", text(info, R.id.description_text));
    assertEquals(View.GONE, info.findViewById(R.id.shoutcast_text).getVisibility());
    // The lookup is over: nothing is left to cancel or to look up again after a rotation.
    assertNull(screen.trackInfoTask);
    assertNull(screen.pendingTrackInfoItem);
  }
}
