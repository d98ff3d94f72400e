package com.ixronia.nabil_alawadhy_mp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class Audio66780Test
{
  private final AlbumTestSupport host = new AlbumTestSupport();
  private final Audio66780 screen = host.open(Audio66780.class);

  private String text(int id)
  {
    return String.valueOf(((TextView) screen.findViewById(id)).getText());
  }

  private static String text(Dialog dialog, int id)
  {
    return String.valueOf(((TextView) dialog.findViewById(id)).getText());
  }

  private boolean shows(int id)
  {
    return screen.findViewById(id).isShown();
  }

  @Test
  public void aTapPlaysTheTrackAndTheControlsDriveTheService()
  {
    assertEquals(3, screen.getListAdapter().getCount());
    shadowOf(screen.getListView()).performItemClick(1);
    host.runServices();
    AudioService service = host.audioService();
    assertSame(screen.playlist, service.getPlaylist());
    assertEquals("Second tone", service.getCurrentItem().getTitle());
    assertTrue(service.isPlaying());
    assertTrue(shows(R.id.pause) && !shows(R.id.play));
    assertEquals("Second tone", text(R.id.track_title));
    assertEquals("0:02", text(R.id.time_total));

    SeekBar seekBar = (SeekBar) screen.findViewById(R.id.seekbar);
    shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 1000, true);
    host.runServices();
    assertEquals(1000, service.getPosition());
    assertEquals("0:01", text(R.id.time_current));

    screen.findViewById(R.id.next).performClick();
    host.runServices();
    assertEquals("Third tone", service.getCurrentItem().getTitle());
    screen.findViewById(R.id.prev).performClick();
    screen.findViewById(R.id.pause).performClick();
    host.runServices();
    assertEquals("Second tone", service.getCurrentItem().getTitle());
    assertTrue(service.isPaused() && shows(R.id.play) && !shows(R.id.pause));
    shadowOf(screen).clickMenuItem(R.id.stop);
    host.runServices();
    assertTrue(service.isStopped());
    assertEquals("0:00", text(R.id.time_current));
  }

  @Test
  public void theOptionsMenuModesSetTheIndicatorsAndArePersisted()
  {
    shadowOf(screen).clickMenuItem(R.id.repeat_mode_all);
    shadowOf(screen).clickMenuItem(R.id.shuffle_mode_on);
    ImageView repeat = (ImageView) screen.findViewById(R.id.indicator_repeat);
    ImageView shuffle = (ImageView) screen.findViewById(R.id.indicator_shuffle);
    assertEquals(R.drawable.ic_indicator_repeat_all, shadowOf(repeat.getDrawable()).getCreatedFromResId());
    assertEquals(R.drawable.ic_indicator_shuffle_on, shadowOf(shuffle.getDrawable()).getCreatedFromResId());
    assertEquals(RepeatMode.ALL_TRACKS, screen.playlist.getRepeatMode());
    assertEquals("SHUFFLE", screen.getSharedPreferences("com.ixronia.nabil_alawadhy_mp3.AudioActivity",
        Context.MODE_PRIVATE).getString("PLAYLIST_MODE", null));
    // A new screen reads the modes back.
    assertEquals(RepeatMode.ALL_TRACKS, host.open(Audio66780.class).playlist.getRepeatMode());
  }

  @Test
  public void trackInfoFromTheContextMenuShowsTheTrackTagsAndDescription() throws Exception
  {
    // Tags of the second asset, as a device reads them (its descriptor is named by its offset).
    DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
    AssetFileDescriptor afd = screen.getAssets().openFd("Audio66780/02.wav");
    DataSource source = DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
    afd.close();
    ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Nabil");
    ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Tones");
    ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "2024");

    RoboMenuItem item = new RoboMenuItem(1);
    item.setGroupId(6);
    screen.onContextItemSelected(item);
    ((AsyncTask) screen.infoTask).get();
    shadowOf(Looper.getMainLooper()).idle();

    Dialog dialog = shadowOf(screen).getDialogById(2);
    assertTrue(dialog.isShowing());
    assertEquals("Second tone", text(dialog, R.id.title_text));
    assertEquals("Nabil", text(dialog, R.id.artist_text));
    assertEquals("Tones", text(dialog, R.id.album_text));
    assertEquals("2024", text(dialog, R.id.year_text));
    assertEquals("A one-second E (659 Hz)", text(dialog, R.id.description_text));
    assertNull(screen.infoTask);
    assertNull(screen.pendingTrackItem);
  }
}
