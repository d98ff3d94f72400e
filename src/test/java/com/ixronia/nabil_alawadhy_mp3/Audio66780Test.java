/*
 * Robolectric tests for the Audio66780 screen. They cover playback controls from a tapped row:
 * seek, Next, Prev, pause and the Stop menu item. They also cover the repeat and shuffle menu
 * items, their indicator images, the stored preference and the reload in a new screen. Finally, a
 * track-info lookup is checked, whose result appears in the screen's managed dialog with id 2.
 */
package com.ixronia.nabil_alawadhy_mp3;

import static com.ixronia.nabil_alawadhy_mp3.AlbumTestSupport.checkInfo;
import static com.ixronia.nabil_alawadhy_mp3.AlbumTestSupport.contextItem;
import static com.ixronia.nabil_alawadhy_mp3.AlbumTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Audio66780Test
{
  private final AlbumTestSupport host = new AlbumTestSupport();
  private final Audio66780 screen = host.open(Audio66780.class);

  @Test
  public void aTapPlaysTheTrackAndTheControlsDriveTheService()
  {
    AudioService service = host.tap(screen, screen.playlist, 3, 1, "Second tone");
    View root = screen.getWindow().getDecorView();

    SeekBar seekBar = (SeekBar) screen.findViewById(R.id.seekbar);
    shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 1000, true);
    // Here the helper's service run is what applies the seek before the position and the label are
    // read.
    host.runServices();
    assertEquals(1000, service.getPosition());
    assertEquals("0:01", text(root, R.id.time_current));

    screen.findViewById(R.id.next).performClick();
    host.runServices();
    assertEquals("Third tone", service.getCurrentItem().getTitle());
    screen.findViewById(R.id.prev).performClick();
    // Prev is followed by the helper's pause, after which the service is back on the track before
    // Third tone.
    host.pause(screen);
    assertEquals("Second tone", service.getCurrentItem().getTitle());
    shadowOf(screen).clickMenuItem(R.id.stop);
    host.runServices();
    assertTrue(service.isStopped());
    assertEquals("0:00", text(root, R.id.time_current));
  }

  @Test
  public void theOptionsMenuModesSetTheIndicatorsAndArePersisted()
  {
    shadowOf(screen).clickMenuItem(R.id.repeat_mode_all);
    shadowOf(screen).clickMenuItem(R.id.shuffle_mode_on);
    ImageView repeat = (ImageView) screen.findViewById(R.id.indicator_repeat);
    ImageView shuffle = (ImageView) screen.findViewById(R.id.indicator_shuffle);
    // Each indicator is checked by the drawable resource it was created from, which tells which
    // mode it shows.
    assertEquals(R.drawable.ic_indicator_repeat_all, shadowOf(repeat.getDrawable()).getCreatedFromResId());
    assertEquals(R.drawable.ic_indicator_shuffle_on, shadowOf(shuffle.getDrawable()).getCreatedFromResId());
    assertEquals(RepeatMode.ALL_TRACKS, screen.playlist.getRepeatMode());
    // The shuffle choice is stored as the string SHUFFLE under PLAYLIST_MODE in the private
    // preferences file named here. The repeat choice is checked by opening a second screen that
    // reads it back.
    assertEquals("SHUFFLE", screen.getSharedPreferences("com.ixronia.nabil_alawadhy_mp3.AudioActivity",
        Context.MODE_PRIVATE).getString("PLAYLIST_MODE", null));
    // A new screen reads the modes back.
    assertEquals(RepeatMode.ALL_TRACKS, host.open(Audio66780.class).playlist.getRepeatMode());
  }

  @Test
  public void trackInfoFromTheContextMenuShowsTheTrackTagsAndDescription() throws Exception
  {
    host.addTags("Audio66780/02.wav", "Nabil", "Tones", "2024");
    assertTrue(contextItem(screen, 6, 1));
    ((AsyncTask) screen.infoTask).get();
    shadowOf(Looper.getMainLooper()).idle();

    // This screen shows track info as a managed dialog, so the test fetches it by its id, 2,
    // rather than as the latest dialog.
    Dialog dialog = shadowOf(screen).getDialogById(2);
    assertTrue(dialog.isShowing());
    checkInfo(dialog.getWindow().getDecorView(), "Second tone", "Nabil", "Tones", "2024",
        "A one-second E (659 Hz)");
    assertNull(screen.infoTask);
    assertNull(screen.pendingTrackItem);
  }
}
