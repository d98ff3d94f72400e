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
import android.widget.SeekBar;
import android.widget.TextView;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class Audio46762Test
{
  private final AlbumTestSupport host = new AlbumTestSupport();

  @After
  public void resetDataSources()
  {
    DataSource.reset();
  }

  private static String text(View screen, int id)
  {
    return ((TextView) screen.findViewById(id)).getText().toString();
  }

  @Test
  public void tapPlaysTheTrackAndTheControlsFollow()
  {
    Audio46762 screen = host.open(Audio46762.class);
    ListView list = screen.getListView();
    assertEquals(3, list.getAdapter().getCount());

    shadowOf(list).performItemClick(1);
    host.runServices();

    AudioService service = host.audioService();
    assertSame(screen.playlist, service.getPlaylist());
    assertTrue(service.isPlaying());
    assertEquals("Tone in C sharp", service.getCurrentItem().getTitle());
    View root = screen.getWindow().getDecorView();
    assertEquals(View.GONE, root.findViewById(R.id.play).getVisibility());
    assertEquals(View.VISIBLE, root.findViewById(R.id.pause).getVisibility());
    assertEquals("Tone in C sharp", text(root, R.id.track_title));
    assertEquals("0:02", text(root, R.id.time_total));
    SeekBar seekBar = (SeekBar) root.findViewById(R.id.seekbar);
    assertEquals(AlbumTestSupport.DURATION, seekBar.getMax());

    // A drag of the seek bar moves the service and the elapsed time.
    shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 1000, true);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(1000, service.getPosition());
    assertEquals("0:01", text(root, R.id.time_current));

    // Pause swaps the buttons and the elapsed time starts blinking.
    root.findViewById(R.id.pause).performClick();
    host.runServices();
    assertTrue(service.isPaused());
    assertEquals(View.VISIBLE, root.findViewById(R.id.play).getVisibility());
    assertEquals(View.GONE, root.findViewById(R.id.pause).getVisibility());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    assertEquals(View.INVISIBLE, root.findViewById(R.id.time_current).getVisibility());

    root.findViewById(R.id.next).performClick();
    host.runServices();
    assertEquals("Tone in E", service.getCurrentItem().getTitle());
    assertTrue(service.isPlaying());
    assertEquals(View.VISIBLE, root.findViewById(R.id.time_current).getVisibility());
  }

  @Test
  public void trackInfoFromTheContextMenuShowsTheTags() throws Exception
  {
    // The screen opens its own descriptor of the asset: sources are told apart by their offset.
    DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
    Audio46762 screen = host.open(Audio46762.class);
    AssetFileDescriptor afd = screen.getAssets().openFd("Audio46762/03.wav");
    DataSource source = DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
    ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Nabil");
    ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Tones");
    ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "2013");

    RoboMenuItem trackInfo = new RoboMenuItem(2);
    trackInfo.setGroupId(6);
    screen.onContextItemSelected(trackInfo);
    ((AsyncTask) screen.trackInfoTask).get();
    shadowOf(Looper.getMainLooper()).idle();

    Dialog dialog = ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    View info = dialog.findViewById(R.id.title_text).getRootView();
    assertEquals("Tone in E", text(info, R.id.title_text));
    assertEquals("Nabil", text(info, R.id.artist_text));
    assertEquals("Tones", text(info, R.id.album_text));
    assertEquals("2013", text(info, R.id.year_text));
    assertEquals("A sine tone at 659 Hz, one and a half seconds long.", text(info, R.id.description_text));
    assertEquals(View.GONE, info.findViewById(R.id.shoutcast_text).getVisibility());
    assertTrue(screen.showingTrackInfo);
    assertNull(screen.trackInfoItem);
    assertNull(screen.trackInfoTask);

    // OK closes the dialog and lets it open again.
    dialog.findViewById(android.R.id.button1).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(screen.showingTrackInfo);
  }
}
