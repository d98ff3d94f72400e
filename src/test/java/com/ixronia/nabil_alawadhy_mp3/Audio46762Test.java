/*
 * Robolectric tests for the Audio46762 screen. The first test drives playback from one tapped row
 * through seek, pause and Next, and reads the seek bar, the elapsed time and the service after
 * each step. The second loads track info from the context menu and waits for the background
 * lookup. It then checks the dialog, and the screen's flags before and after OK.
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

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class Audio46762Test
{
  private final AlbumTestSupport host = new AlbumTestSupport();

  @Test
  public void tapPlaysTheTrackAndTheControlsFollow()
  {
    Audio46762 screen = host.open(Audio46762.class);
    AudioService service = host.tap(screen, screen.playlist, 3, 1, "Tone in C sharp");
    View root = screen.getWindow().getDecorView();
    SeekBar seekBar = (SeekBar) root.findViewById(R.id.seekbar);
    // The seek bar's range is the track length the helper reports, and progress is a position in
    // milliseconds, as the 1000 below shows.
    assertEquals(AlbumTestSupport.DURATION, seekBar.getMax());

    // A drag of the seek bar moves the service and the elapsed time.
    shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 1000, true);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(1000, service.getPosition());
    // 1000 ms is one whole second, so the elapsed label reads 0:01.
    assertEquals("0:01", text(root, R.id.time_current));

    // Pause swaps the buttons and the elapsed time starts blinking.
    host.pause(screen);
    // Half a second of main-looper time is enough for the blink to hide the elapsed-time label.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    assertEquals(View.INVISIBLE, root.findViewById(R.id.time_current).getVisibility());

    root.findViewById(R.id.next).performClick();
    host.runServices();
    assertEquals("Tone in E", service.getCurrentItem().getTitle());
    assertTrue(service.isPlaying());
    // Playing again after Next leaves the elapsed label shown.
    assertEquals(View.VISIBLE, root.findViewById(R.id.time_current).getVisibility());
  }

  @Test
  public void trackInfoFromTheContextMenuShowsTheTags() throws Exception
  {
    host.addTags("Audio46762/03.wav", "Nabil", "Tones", "2013");
    Audio46762 screen = host.open(Audio46762.class);
    assertTrue(contextItem(screen, 6, 2));
    ((AsyncTask) screen.trackInfoTask).get();
    // get() returns once the background lookup is done, and idling the main looper then delivers
    // its result, which opens the dialog.
    shadowOf(Looper.getMainLooper()).idle();

    Dialog dialog = ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    checkInfo(dialog.getWindow().getDecorView(), "Tone in E", "Nabil", "Tones", "2013",
        "A sine tone at 659 Hz, one and a half seconds long.");
    // While the dialog is up, the screen marks it as showing and has already cleared the track and
    // task it used for the lookup.
    assertTrue(screen.showingTrackInfo);
    assertNull(screen.trackInfoItem);
    assertNull(screen.trackInfoTask);

    // OK closes the dialog and lets it open again.
    dialog.findViewById(android.R.id.button1).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(screen.showingTrackInfo);
  }
}
