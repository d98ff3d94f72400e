/*
 * Robolectric tests for the Audio46760 screen. One taps a playlist row through the shared support
 * helper and checks that Next changes the shown title. The other asks for track info from the
 * context menu and checks the dialog's tags and description.
 */
package com.ixronia.nabil_alawadhy_mp3;

import static com.ixronia.nabil_alawadhy_mp3.AlbumTestSupport.checkInfo;
import static com.ixronia.nabil_alawadhy_mp3.AlbumTestSupport.contextItem;
import static com.ixronia.nabil_alawadhy_mp3.AlbumTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class Audio46760Test
{
  private final AlbumTestSupport host = new AlbumTestSupport();
  /**
   * JUnit builds a new test instance for each test, so every test starts with its own helper and a
   * freshly opened screen.
   */
  private final Audio46760 screen = host.open(Audio46760.class);

  @Test
  public void aTappedTrackPlaysAndTheControlsFollowTheService()
  {
    host.tap(screen, screen.playlist, 2, 0, "Long tone");

    screen.findViewById(R.id.next).performClick();
    // The Next click reaches the service only once the helper runs the queued service work, so the
    // title is read after that.
    host.runServices();
    assertEquals("Short chime", text(screen.getWindow().getDecorView(), R.id.track_title));
    host.pause(screen);
  }

  @Test
  public void trackInfoFromTheContextMenuShowsTheTagsAndDescription() throws Exception
  {
    host.addTags("Audio46760/info.wav", "Nabil", "Tones", "2013");
    assertTrue(contextItem(screen, 6, 1));
    ((AsyncTask) screen.currentTask).get();
    shadowOf(Looper.getMainLooper()).idle();

    View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
    checkInfo(dialog, "Short chime", "Nabil", "Tones", "2013", "A half-second chime.");
    // Once the lookup result is delivered, the screen has cleared both the task it ran and the
    // track it was asked about.
    assertNull(screen.currentTask);
    assertNull(screen.pendingTrack);
  }
}
