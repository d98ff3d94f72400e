package com.ixronia.nabil_alawadhy_mp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class Audio66787Test
{
  private final AlbumTestSupport host = new AlbumTestSupport();

  private static String text(Object view)
  {
    return ((TextView) view).getText().toString();
  }

  private static int visibility(Audio66787 screen, int id)
  {
    return screen.findViewById(id).getVisibility();
  }

  @Test
  public void aTappedTrackPlaysAndTheControlsFollowTheService()
  {
    Audio66787 screen = host.open(Audio66787.class);
    ListView list = screen.getListView();
    assertEquals(3, list.getAdapter().getCount());

    list.performItemClick(null, 0, 0);
    host.runServices();
    AudioService service = host.audioService();
    assertSame(screen.playlist, service.getPlaylist());
    assertTrue(service.isPlaying());
    assertEquals("Tone in C", text(screen.findViewById(R.id.track_title)));
    assertEquals("0:02", text(screen.findViewById(R.id.time_total)));
    assertEquals(View.GONE, visibility(screen, R.id.play));
    assertEquals(View.VISIBLE, visibility(screen, R.id.pause));

    screen.findViewById(R.id.pause).performClick();
    host.runServices();
    assertTrue(service.isPaused());
    assertEquals(View.VISIBLE, visibility(screen, R.id.play));

    screen.findViewById(R.id.next).performClick();
    host.runServices();
    assertEquals("Tone in E", text(screen.findViewById(R.id.track_title)));
    SeekBar seekBar = (SeekBar) screen.findViewById(R.id.seekbar);
    shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 1000, true);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(1000, service.getPosition());
    assertEquals("0:01", text(screen.findViewById(R.id.time_current)));

    shadowOf(screen).clickMenuItem(R.id.stop);
    host.runServices();
    assertTrue(service.isStopped());
    assertEquals("0:00", text(screen.findViewById(R.id.time_current)));
    assertEquals(View.VISIBLE, visibility(screen, R.id.play));
  }

  @Test
  public void trackInfoFromTheContextMenuShowsEachTagInItsOwnRow() throws Exception
  {
    // Each opening of an asset gives another descriptor: the asset is known by its offset.
    DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
    AssetFileDescriptor afd = host.app.getAssets().openFd("Audio66787/01.wav");
    DataSource source = DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
    ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Nabil");
    ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "2012");
    Audio66787 screen = host.open(Audio66787.class);

    RoboMenuItem item = new RoboMenuItem(0);
    item.setGroupId(6);
    screen.onContextItemSelected(item);
    ((AsyncTask) screen.trackInfoTask).get();
    shadowOf(Looper.getMainLooper()).idle();

    View info = screen.trackInfoView;
    assertEquals("Tone in C", text(info.findViewById(R.id.title_text)));
    assertEquals("Nabil", text(info.findViewById(R.id.artist_text)));
    assertEquals("2012", text(info.findViewById(R.id.year_text)));
    assertEquals("A short tone at 523 Hz.", text(info.findViewById(R.id.description_text)));
    assertEquals(View.GONE, info.findViewById(R.id.album_text).getVisibility());
    assertEquals(View.GONE, info.findViewById(R.id.shoutcast_text).getVisibility());
  }
}
