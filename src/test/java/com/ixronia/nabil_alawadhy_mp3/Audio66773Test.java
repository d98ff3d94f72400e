/*
 * Robolectric tests for the Audio66773 screen. One test taps a row and drags the seek bar, then
 * checks the service position and the elapsed label. The other tags the second track's file and
 * opens a fresh screen. It runs the info lookup to its end, checks the dialog rows and closes the
 * dialog with OK.
 */
package com.ixronia.nabil_alawadhy_mp3;

import static com.ixronia.nabil_alawadhy_mp3.AlbumTestSupport.checkInfo;
import static com.ixronia.nabil_alawadhy_mp3.AlbumTestSupport.contextItem;
import static com.ixronia.nabil_alawadhy_mp3.AlbumTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class Audio66773Test
{
  /**
   * Each test opens its own screen after any tagging it needs, so the helper is the only shared
   * field.
   */
  private final AlbumTestSupport host = new AlbumTestSupport();

  @Test
  public void tapPlaysTheTrackAndTheControlsFollow()
  {
    Audio66773 screen = host.open(Audio66773.class);
    AudioService service = host.tap(screen, screen.playlist, 3, 2, "Tone in D");
    View root = screen.getWindow().getDecorView();

    // Dragging the seek bar moves playback and the elapsed time.
    SeekBar seekBar = (SeekBar) root.findViewById(R.id.seekbar);
    // The final true marks the change as coming from the user, as a real drag would.
    shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 1500, true);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(1500, service.getPosition());
    // The label shows whole seconds, so 1500 ms reads 0:01, not 0:02.
    assertEquals("0:01", text(root, R.id.time_current));

    host.pause(screen);
  }

  @Test
  public void trackInfoFromTheContextMenuShowsTheTagsInTheirRows() throws Exception
  {
    host.addTags("Audio66773/02.wav", "Nabil", "Tones", "2013");
    Audio66773 screen = host.open(Audio66773.class);
    assertTrue(contextItem(screen, 6, 1));
    ((AsyncTask) screen.trackInfoTask).get();
    // Idling after get() delivers the finished lookup on the main thread, where the dialog is
    // shown.
    shadowOf(Looper.getMainLooper()).idle();

    // The cast gives access to getButton, which is used below to press OK.
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    checkInfo(dialog.getWindow().getDecorView(), "Tone in B", "Nabil", "Tones", "2013",
        "A sine tone at 494 Hz, one and a half seconds long.");
    // The lookup is over: nothing is left to cancel or to look up again after a rotation.
    assertNull(screen.trackInfoTask);
    assertNull(screen.trackInfoItem);

    // OK closes the dialog for good: it is not shown again after a rotation.
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(screen.showingTrackInfo);
  }
}
