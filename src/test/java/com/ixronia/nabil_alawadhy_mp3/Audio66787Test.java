/*
 * Robolectric tests for the Audio66787 screen. The first test follows one tapped row through
 * pause, Next, a seek and the Stop menu item. It checks the title, the position, the elapsed label
 * and the play button. The second test tags the first track with no album and checks the info view
 * the screen keeps.
 */
package com.ixronia.nabil_alawadhy_mp3;

import static com.ixronia.nabil_alawadhy_mp3.AlbumTestSupport.checkInfo;
import static com.ixronia.nabil_alawadhy_mp3.AlbumTestSupport.contextItem;
import static com.ixronia.nabil_alawadhy_mp3.AlbumTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Audio66787Test
{
  private final AlbumTestSupport host = new AlbumTestSupport();

  @Test
  public void aTappedTrackPlaysAndTheControlsFollowTheService()
  {
    Audio66787 screen = host.open(Audio66787.class);
    View root = screen.getWindow().getDecorView();
    AudioService service = host.tap(screen, screen.playlist, 3, 0, "Tone in C");
    host.pause(screen);

    screen.findViewById(R.id.next).performClick();
    host.runServices();
    assertEquals("Tone in E", text(root, R.id.track_title));
    SeekBar seekBar = (SeekBar) screen.findViewById(R.id.seekbar);
    shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 1000, true);
    shadowOf(Looper.getMainLooper()).idle();
    // The seek lands in the track Next selected, and 1000 ms shows as 0:01.
    assertEquals(1000, service.getPosition());
    assertEquals("0:01", text(root, R.id.time_current));

    shadowOf(screen).clickMenuItem(R.id.stop);
    host.runServices();
    assertTrue(service.isStopped());
    assertEquals("0:00", text(root, R.id.time_current));
    // After Stop, with the service stopped, the play button is the control left visible.
    assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
  }

  @Test
  public void trackInfoFromTheContextMenuShowsEachTagInItsOwnRow() throws Exception
  {
    // A null album is passed so that the check covers a track whose album tag is missing.
    host.addTags("Audio66787/01.wav", "Nabil", null, "2012");
    Audio66787 screen = host.open(Audio66787.class);

    assertTrue(contextItem(screen, 6, 0));
    ((AsyncTask) screen.trackInfoTask).get();
    shadowOf(Looper.getMainLooper()).idle();

    // The info is read from the view the screen holds in trackInfoView, not from the latest
    // dialog.
    checkInfo(screen.trackInfoView, "Tone in C", "Nabil", null, "2012", "A short tone at 523 Hz.");
  }
}
