/*
 * Robolectric tests for the Audio66788 screen. A tapped row enables the seek bar with the track's
 * length as its range, and Next plays on after a pause. The context menu's info lookup fills a
 * dialog with the first track's tags and description.
 */
package com.ixronia.nabil_alawadhy_mp3;

import static com.ixronia.nabil_alawadhy_mp3.AlbumTestSupport.checkInfo;
import static com.ixronia.nabil_alawadhy_mp3.AlbumTestSupport.contextItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class Audio66788Test
{
  private final AlbumTestSupport host = new AlbumTestSupport();

  @Test
  public void tapPlaysTheTrackAndPauseSwapsTheButtons()
  {
    Audio66788 screen = host.open(Audio66788.class);
    AudioService service = host.tap(screen, screen.playlist, 3, 1, "Tone in E");
    SeekBar seekBar = (SeekBar) screen.findViewById(R.id.seekbar);
    assertTrue(seekBar.isEnabled());
    // Both seek-bar checks run before the pause, while the tapped track is playing.
    assertEquals(AlbumTestSupport.DURATION, seekBar.getMax());
    host.pause(screen);

    screen.findViewById(R.id.next).performClick();
    host.runServices();
    assertEquals("Tone in G", service.getCurrentItem().getTitle());
    assertTrue(service.isPlaying());
  }

  @Test
  public void trackInfoFromTheContextMenuShowsEachTagInItsOwnRow() throws Exception
  {
    host.addTags("Audio66788/01.wav", "Nabil", "Tones", "2013");
    Audio66788 screen = host.open(Audio66788.class);
    assertTrue(contextItem(screen, 6, 0));
    ((AsyncTask) screen.infoLoadingTask).get();
    // get() waits for the background lookup, and idling the main looper then runs the result
    // delivery that shows the dialog.
    shadowOf(Looper.getMainLooper()).idle();

    Dialog dialog = ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    checkInfo(dialog.getWindow().getDecorView(), "Tone in C", "Nabil", "Tones", "2013",
        "A one-second sine tone at 523 Hz.");
    // While the dialog is up, the screen keeps showingTrackInfo set but has let go of both the
    // pending track and the task.
    assertTrue(screen.showingTrackInfo);
    assertEquals(null, screen.pendingTrack);
    assertFalse(screen.infoLoadingTask != null);
  }
}
