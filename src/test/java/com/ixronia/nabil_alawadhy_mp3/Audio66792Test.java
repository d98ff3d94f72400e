package com.ixronia.nabil_alawadhy_mp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Audio66792Test
{
  private AlbumTestSupport host;
  private Audio66792 screen;

  @Before
  public void open()
  {
    host = new AlbumTestSupport();
    screen = host.open(Audio66792.class);
  }

  private String text(int id)
  {
    return ((TextView)screen.findViewById(id)).getText().toString();
  }

  private void click(int id)
  {
    screen.findViewById(id).performClick();
    host.runServices();
  }

  /** A context menu entry: the group picks the job, the id is the list position. */
  private static RoboMenuItem item(int group, int position)
  {
    RoboMenuItem item = new RoboMenuItem(position);
    item.setGroupId(group);
    return item;
  }

  @Test
  public void tapPlaysTheTrackAndTheControlsFollowTheService()
  {
    assertEquals(3, screen.getListAdapter().getCount());
    screen.getListView().performItemClick(null, 1, 1);
    host.runServices();
    AudioService service = host.audioService();
    assertSame(screen.playlist, service.getPlaylist());
    assertTrue(service.isPlaying());
    assertEquals("Tone E", text(R.id.track_title));
    assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
    assertEquals(View.GONE, screen.findViewById(R.id.play).getVisibility());
    assertEquals("0:02", text(R.id.time_total));

    click(R.id.pause);
    assertTrue(service.isPaused());
    assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());

    click(R.id.prev);
    assertEquals("Tone C", service.getNowPlayingText());
    assertEquals("Tone C", text(R.id.track_title));
  }

  @Test
  public void contextMenuSharesTheTrackAndRefusesAStreamAsSound()
  {
    screen.onContextItemSelected(item(4, 0));
    Intent share = shadowOf(host.app).getNextStartedActivity();
    assertEquals(Intent.ACTION_SEND, share.getAction());
    assertEquals("Listening to Tone C", share.getStringExtra(Intent.EXTRA_TEXT));

    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    screen.onContextItemSelected(item(2, 2));
    assertEquals("A live stream cannot be set as notification sound", ShadowToast.getTextOfLatestToast());
  }
}
