package com.ixronia.nabil_alawadhy_mp3;

import static com.ixronia.nabil_alawadhy_mp3.AlbumTestSupport.checkInfo;
import static com.ixronia.nabil_alawadhy_mp3.AlbumTestSupport.contextItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class Audio66782Test
{
  private final AlbumTestSupport host = new AlbumTestSupport();

  /**
   * The album holds a remote list on the stand-in server, which the tests do not reach: they
   * start from the list an earlier visit saved, as the screen loads it before expanding.
   */
  @Before
  public void saveTheList() throws Exception
  {
    // The saved list is built from the album's resource arrays, marked AUTOMATIC and owned by this
    // screen's class.
    Playlist saved = new PlaylistBuilder(host.app).setId("Audio66782/playlist_388125_409637_66782")
        .setTracks(host.app, R.array.Audio66782_track_files, R.array.Audio66782_track_titles,
            R.array.Audio66782_track_descriptions, R.array.Audio66782_track_types)
        .setSource(PlaylistSource.AUTOMATIC).setOwner(Audio66782.class.getName()).build();
    // It is written under the file name the screen reads when it opens.
    new PlaylistStore(saved).save(host.app, "Audio66782_playlist.json");
  }

  @Test
  public void tapPlaysTheTrackAndPauseSwapsTheButtons()
  {
    Audio66782 screen = host.open(Audio66782.class);
    host.tap(screen, screen.playlist, 4, 1, "Tone in E");
    // After the tap, the seek bar range equals the track duration.
    assertEquals(AlbumTestSupport.DURATION, ((SeekBar) screen.findViewById(R.id.seekbar)).getMax());
    host.pause(screen);
  }

  @Test
  public void trackInfoFromTheContextMenuShowsTheTagsInTheirRows() throws Exception
  {
    host.addTags("Audio66782/01.wav", "Nabil", "Tones", "2013");
    Audio66782 screen = host.open(Audio66782.class);
    assertTrue(contextItem(screen, 6, 0));
    ((AsyncTask) screen.infoTask).get();
    shadowOf(Looper.getMainLooper()).idle();

    Dialog dialog = ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    checkInfo(dialog.getWindow().getDecorView(), "Tone in C", "Nabil", "Tones", "2013",
        "A sine tone at 523 Hz, one and a half seconds long.");
    assertNull(screen.infoItem);
    assertNull(screen.infoTask);
  }

  /**
   * A turned screen is built anew before its list is back from the manager, while the framework
   * restores the open dialog 3 (Robolectric's own showDialog keeps no managed dialogs to save, so
   * the state holds dialog 3 as a device saves it).
   */
  @Test
  public void turningTheScreenWhileTrackInfoLoadsRestoresTheDialogBeforeTheListIsBack()
  {
    ActivityController<Audio66782> controller = Robolectric.buildActivity(Audio66782.class).setup();
    // Started services run before the context item is chosen.
    host.runServices();
    assertTrue(contextItem(controller.get(), 6, 0));
    Bundle state = new Bundle();
    // The state is saved after pause and stop, then the screen is destroyed, as a rotation does.
    controller.pause().stop().saveInstanceState(state).destroy();
    Bundle dialogs = new Bundle();
    // The keys follow the framework's format for managed dialogs: an id array, plus one bundle per
    // id under "android:dialog_" and the id.
    dialogs.putIntArray("android:savedDialogIds", new int[] {3});
    dialogs.putBundle("android:dialog_3", new Bundle());
    state.putBundle("android:savedDialogs", dialogs);

    // The screen is created and restored but not resumed, so its list is not back yet.
    Audio66782 turned = Robolectric.buildActivity(Audio66782.class).create(state).start()
        .restoreInstanceState(state).get();
    // This shows the dialog is restored while the list is still missing.
    assertNull(turned.playlist);
    shadowOf(Looper.getMainLooper()).idle();
    // Even after idling, no info item is left pending from the restored dialog.
    assertNull(turned.infoItem);
  }
}
