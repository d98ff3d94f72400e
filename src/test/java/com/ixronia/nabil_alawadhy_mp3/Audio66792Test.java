/*
 * Robolectric tests for the Audio66792 screen. A tapped row plays, and Prev returns to the first
 * track in both the service and the title view. Context-menu items start a share intent and show a
 * toast refusing a stream as notification sound.
 */
package com.ixronia.nabil_alawadhy_mp3;

import static com.ixronia.nabil_alawadhy_mp3.AlbumTestSupport.contextItem;
import static com.ixronia.nabil_alawadhy_mp3.AlbumTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Audio66792Test
{
  private AlbumTestSupport host;
  private Audio66792 screen;

  /**
   * The helper and the screen are rebuilt before each test, so no state carries from one test to
   * the next.
   */
  @Before
  public void open()
  {
    host = new AlbumTestSupport();
    screen = host.open(Audio66792.class);
  }

  @Test
  public void tapPlaysTheTrackAndTheControlsFollowTheService()
  {
    AudioService service = host.tap(screen, screen.playlist, 3, 1, "Tone E");
    host.pause(screen);

    screen.findViewById(R.id.prev).performClick();
    host.runServices();
    assertEquals("Tone C", service.getNowPlayingText());
    assertEquals("Tone C", text(screen.getWindow().getDecorView(), R.id.track_title));
  }

  @Test
  public void contextMenuSharesTheTrackAndRefusesAStreamAsSound()
  {
    assertTrue(contextItem(screen, 4, 0));
    // The share intent is read from the application's queue of started activities.
    Intent share = shadowOf(host.app).getNextStartedActivity();
    assertEquals(Intent.ACTION_SEND, share.getAction());
    assertEquals("Listening to Tone C", share.getStringExtra(Intent.EXTRA_TEXT));

    // External storage is reported as mounted before the second item runs.
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    assertTrue(contextItem(screen, 2, 2));
    assertEquals("A live stream cannot be set as notification sound", ShadowToast.getTextOfLatestToast());
  }
}
