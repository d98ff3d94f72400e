package com.ixronia.nabil_alawadhy_mp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
public class Audio66773Test
{
  private final AlbumTestSupport host = new AlbumTestSupport();

  @After
  public void resetDataSources()
  {
    DataSource.reset();
  }

  private static String text(View view, int id)
  {
    return ((TextView) view.findViewById(id)).getText().toString();
  }

  @Test
  public void tapPlaysTheTrackAndTheControlsFollow()
  {
    Audio66773 screen = host.open(Audio66773.class);
    ListView list = screen.getListView();
    assertEquals(3, list.getAdapter().getCount());

    shadowOf(list).performItemClick(2);
    host.runServices();

    AudioService service = host.audioService();
    assertSame(screen.playlist, service.getPlaylist());
    assertTrue(service.isPlaying());
    assertEquals("Tone in D", service.getCurrentItem().getTitle());
    View root = screen.getWindow().getDecorView();
    assertEquals(View.GONE, root.findViewById(R.id.play).getVisibility());
    assertEquals(View.VISIBLE, root.findViewById(R.id.pause).getVisibility());
    assertEquals("Tone in D", text(root, R.id.track_title));
    assertEquals("0:02", text(root, R.id.time_total));

    // Dragging the seek bar moves playback and the elapsed time.
    SeekBar seekBar = (SeekBar) root.findViewById(R.id.seekbar);
    shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 1500, true);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(1500, service.getPosition());
    assertEquals("0:01", text(root, R.id.time_current));

    root.findViewById(R.id.pause).performClick();
    host.runServices();
    assertTrue(service.isPaused());
    assertEquals(View.VISIBLE, root.findViewById(R.id.play).getVisibility());
    assertEquals(View.GONE, root.findViewById(R.id.pause).getVisibility());
  }

  @Test
  public void trackInfoFromTheContextMenuShowsTheTagsInTheirRows() throws Exception
  {
    // The screen opens its own descriptor of the asset: sources are told apart by their offset.
    DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
    Audio66773 screen = host.open(Audio66773.class);
    AssetFileDescriptor afd = screen.getAssets().openFd("Audio66773/02.wav");
    DataSource source = DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
    ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Nabil");
    ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Tones");
    ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "2013");

    RoboMenuItem trackInfo = new RoboMenuItem(1);
    trackInfo.setGroupId(6);
    assertTrue(screen.onContextItemSelected(trackInfo));
    ((AsyncTask) screen.trackInfoTask).get();
    shadowOf(Looper.getMainLooper()).idle();

    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    View info = dialog.findViewById(R.id.title_text).getRootView();
    assertEquals("Tone in B", text(info, R.id.title_text));
    assertEquals("Nabil", text(info, R.id.artist_text));
    assertEquals("Tones", text(info, R.id.album_text));
    assertEquals("2013", text(info, R.id.year_text));
    assertEquals("A sine tone at 494 Hz, one and a half seconds long.", text(info, R.id.description_text));
    assertEquals(View.GONE, info.findViewById(R.id.shoutcast_text).getVisibility());
    // The lookup is over: nothing is left to cancel or to look up again after a rotation.
    assertNull(screen.trackInfoTask);
    assertNull(screen.trackInfoItem);

    // OK closes the dialog for good: it is not shown again after a rotation.
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(screen.showingTrackInfo);
  }
}
