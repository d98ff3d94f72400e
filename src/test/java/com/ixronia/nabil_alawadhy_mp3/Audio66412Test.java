/*
 * Robolectric tests for the Audio66412 screen. A tapped row plays, and Next advances the service
 * even after a pause. The context menu's info item opens a dialog filled from tags added
 * beforehand.
 */
package com.ixronia.nabil_alawadhy_mp3;

import static com.ixronia.nabil_alawadhy_mp3.AlbumTestSupport.checkInfo;
import static com.ixronia.nabil_alawadhy_mp3.AlbumTestSupport.contextItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class Audio66412Test
{
  private final AlbumTestSupport host = new AlbumTestSupport();
  private final Audio66412 screen = host.open(Audio66412.class);

  @Test
  public void tapPlaysTheAlbumAndTheControlsFollow()
  {
    AudioService service = host.tap(screen, screen.playlist, 3, 1, "Second tone");
    // Next is clicked while paused, and the service is still expected to be playing the following
    // track.
    host.pause(screen);

    screen.findViewById(R.id.next).performClick();
    host.runServices();
    assertEquals("Third tone", service.getCurrentItem().getTitle());
    assertTrue(service.isPlaying());
  }

  @Test
  public void trackInfoFromTheContextMenuShowsTheTagsAndDescription() throws Exception
  {
    // Tags are attached to the first track's file before the menu item runs, so the lookup has tag
    // values to show.
    host.addTags("Audio66412/01.wav", "Nabil", "Tones", "2013");
    assertTrue(contextItem(screen, 6, 0));
    ((AsyncTask)screen.trackInfoTask).get();
    // Waiting on the task and then idling the main looper runs the lookup and its result delivery
    // in that order.
    shadowOf(Looper.getMainLooper()).idle();

    Dialog dialog = ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    checkInfo(dialog.getWindow().getDecorView(), "First tone", "Nabil", "Tones", "2013",
        "A one-second tone at 523 Hz.");
    // The lookup is over: nothing is left to cancel or to look up again after a rotation.
    assertEquals(null, screen.trackInfoTask);
    assertEquals(null, screen.trackInfoItem);
  }
}
