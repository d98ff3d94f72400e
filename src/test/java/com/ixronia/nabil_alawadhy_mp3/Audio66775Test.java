/*
 * Robolectric tests for the Audio66775 screen. Tap, pause and Next are followed by a seek, and the
 * seek's position and label are checked. A context-menu info lookup on the second track fills a
 * dialog with that track's tags and description.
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
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class Audio66775Test
{
  private final AlbumTestSupport host = new AlbumTestSupport();
  /**
   * A new test instance per test means each test gets a freshly opened screen.
   */
  private final Audio66775 screen = host.open(Audio66775.class);

  @Test
  public void aTappedTrackPlaysAndTheControlsFollowTheService()
  {
    // The root view is taken once and read both after Next and after the seek.
    View root = screen.getWindow().getDecorView();
    AudioService service = host.tap(screen, screen.playlist, 3, 0, "Tone in A");
    host.pause(screen);

    screen.findViewById(R.id.next).performClick();
    host.runServices();
    assertEquals("Tone in D", text(root, R.id.track_title));
    SeekBar seekBar = (SeekBar) screen.findViewById(R.id.seekbar);
    // The seek comes after Next, so it moves within the new track; the service reports 1000 ms,
    // shown as 0:01.
    shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 1000, true);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(1000, service.getPosition());
    assertEquals("0:01", text(root, R.id.time_current));
  }

  @Test
  public void trackInfoFromTheContextMenuShowsTheTagsAndDescription() throws Exception
  {
    host.addTags("Audio66775/02.wav", "Nabil", "Tones", "2014");
    assertTrue(contextItem(screen, 6, 1));
    ((AsyncTask) screen.trackInfoTask).get();
    // The lookup result reaches the screen only when the main looper runs, so the dialog is read
    // after idling.
    shadowOf(Looper.getMainLooper()).idle();

    Dialog dialog = ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    checkInfo(dialog.getWindow().getDecorView(), "Tone in D", "Nabil", "Tones", "2014",
        "A one-second tone at 587 Hz.");
    // The lookup is over: nothing is left to cancel or to look up again after a rotation.
    assertNull(screen.trackInfoTask);
    assertNull(screen.pendingTrackInfoItem);
  }
}
