/*
 * Robolectric tests for the Audio66786 screen. A tapped row plays and its title becomes the
 * service's now-playing text, and Next updates the title view. The context menu's info item fills
 * a dialog from tags added to the first track's file.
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class Audio66786Test
{
  private final AlbumTestSupport host = new AlbumTestSupport();
  private final Audio66786 screen = host.open(Audio66786.class);

  @Test
  public void aTappedTrackPlaysAndTheControlsFollowTheService()
  {
    AudioService service = host.tap(screen, screen.playlist, 3, 1, "Tone in G");
    // The now-playing text is the plain track title, with nothing added.
    assertEquals("Tone in G", service.getNowPlayingText());

    screen.findViewById(R.id.next).performClick();
    host.runServices();
    assertEquals("Tone in B", text(screen.getWindow().getDecorView(), R.id.track_title));
    host.pause(screen);
  }

  @Test
  public void trackInfoFromTheContextMenuShowsTheTagsAndDescription() throws Exception
  {
    host.addTags("Audio66786/01.wav", "Nabil", "Tones", "2013");
    assertTrue(contextItem(screen, 6, 0));
    ((AsyncTask) screen.infoTask).get();
    // get() finishes the background work, and idling the main looper delivers the result that
    // builds the dialog.
    shadowOf(Looper.getMainLooper()).idle();

    View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
    checkInfo(dialog, "Tone in E", "Nabil", "Tones", "2013", "A one-second sine tone at 330 Hz.");
    // The screen drops its task reference once the result is in.
    assertEquals(null, screen.infoTask);
  }
}
