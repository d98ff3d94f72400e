/*
 * Robolectric tests for the Audio66785 screen. Tap and Next drive the service. A finished info
 * lookup leaves a dialog with the tags and clears the screen's lookup state. Cancelling the
 * progress dialog while the lookup is still queued cancels the task and clears the same state.
 */
package com.ixronia.nabil_alawadhy_mp3;

import static com.ixronia.nabil_alawadhy_mp3.AlbumTestSupport.checkInfo;
import static com.ixronia.nabil_alawadhy_mp3.AlbumTestSupport.contextItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Looper;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class Audio66785Test
{
  private final AlbumTestSupport host = new AlbumTestSupport();
  private final Audio66785 screen = host.open(Audio66785.class);

  @Test
  public void tapPlaysTheAlbumAndTheControlsFollow()
  {
    AudioService service = host.tap(screen, screen.playlist, 3, 1, "Tone in B");
    host.pause(screen);

    screen.findViewById(R.id.next).performClick();
    host.runServices();
    assertEquals("Tone in D", service.getCurrentItem().getTitle());
    assertTrue(service.isPlaying());
  }

  @Test
  public void trackInfoFromTheContextMenuShowsTheTagsAndDescription() throws Exception
  {
    host.addTags("Audio66785/01.wav", "Nabil", "Tones", "2013");
    assertTrue(contextItem(screen, 6, 0));
    ((AsyncTask)screen.infoLoadTask).get();
    shadowOf(Looper.getMainLooper()).idle();

    Dialog dialog = ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    checkInfo(dialog.getWindow().getDecorView(), "Tone in G", "Nabil", "Tones", "2013",
        "A one-second sine tone at 392 Hz.");
    // The lookup is over: nothing is left to cancel or to look up again after a rotation.
    assertNull(screen.infoLoadTask);
    assertNull(screen.pendingItem);
  }

  @Test
  public void cancellingTheProgressDialogStopsTheLookup()
  {
    // The lookup is still waiting for a thread when the user cancels.
    ShadowPausedAsyncTask.overrideExecutor(new ArrayList<Runnable>()::add);
    assertTrue(contextItem(screen, 6, 0));
    // The task is kept here because the screen clears its own field when the dialog is cancelled.
    AsyncTask lookup = (AsyncTask)screen.infoLoadTask;
    // At this point the latest dialog is the one the menu item opened while the lookup waits.
    ShadowDialog.getLatestDialog().cancel();
    // Idling lets the cancel handling run on the main looper before the checks.
    shadowOf(Looper.getMainLooper()).idle();

    assertTrue(lookup.isCancelled());
    assertNull(screen.infoLoadTask);
    assertFalse(screen.showingTrackInfo);
  }
}
