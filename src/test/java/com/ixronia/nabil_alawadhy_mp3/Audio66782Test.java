package com.ixronia.nabil_alawadhy_mp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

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
    Playlist saved = new PlaylistBuilder(host.app).setId("Audio66782/playlist_388125_409637_66782")
        .setTracks(host.app, R.array.Audio66782_track_files, R.array.Audio66782_track_titles,
            R.array.Audio66782_track_descriptions, R.array.Audio66782_track_types)
        .setSource(PlaylistSource.AUTOMATIC).setOwner(Audio66782.class.getName()).build();
    new PlaylistStore(saved).save(host.app, "Audio66782_playlist.json");
  }

  @After
  public void resetDataSources()
  {
    DataSource.reset();
  }

  private static String text(View view, int id)
  {
    return ((TextView) view.findViewById(id)).getText().toString();
  }

  @Test
  public void tapPlaysTheTrackAndPauseSwapsTheButtons()
  {
    Audio66782 screen = host.open(Audio66782.class);
    ListView list = screen.getListView();
    assertEquals(4, list.getAdapter().getCount());

    shadowOf(list).performItemClick(1);
    host.runServices();

    AudioService service = host.audioService();
    assertSame(screen.playlist, service.getPlaylist());
    assertTrue(service.isPlaying());
    assertEquals("Tone in E", service.getCurrentItem().getTitle());
    View root = screen.getWindow().getDecorView();
    assertEquals(View.GONE, root.findViewById(R.id.play).getVisibility());
    assertEquals(View.VISIBLE, root.findViewById(R.id.pause).getVisibility());
    assertEquals("Tone in E", text(root, R.id.track_title));
    assertEquals("0:02", text(root, R.id.time_total));
    assertEquals(AlbumTestSupport.DURATION, ((SeekBar) root.findViewById(R.id.seekbar)).getMax());

    root.findViewById(R.id.pause).performClick();
    host.runServices();
    assertTrue(service.isPaused());
    assertEquals(View.VISIBLE, root.findViewById(R.id.play).getVisibility());
    assertEquals(View.GONE, root.findViewById(R.id.pause).getVisibility());
  }

  @Test
  public void trackInfoFromTheContextMenuShowsTheTagsInTheirRows() throws Exception
  {
    // The screen opens its own descriptor of the asset: sources are told apart by their offset.
    DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
    Audio66782 screen = host.open(Audio66782.class);
    AssetFileDescriptor afd = screen.getAssets().openFd("Audio66782/01.wav");
    DataSource source = DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
    ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Nabil");
    ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Tones");
    ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "2013");

    RoboMenuItem trackInfo = new RoboMenuItem(0);
    trackInfo.setGroupId(6);
    screen.onContextItemSelected(trackInfo);
    ((AsyncTask) screen.infoTask).get();
    shadowOf(Looper.getMainLooper()).idle();

    Dialog dialog = ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    View info = dialog.findViewById(R.id.title_text).getRootView();
    assertEquals("Tone in C", text(info, R.id.title_text));
    assertEquals("Nabil", text(info, R.id.artist_text));
    assertEquals("Tones", text(info, R.id.album_text));
    assertEquals("2013", text(info, R.id.year_text));
    assertEquals("A sine tone at 523 Hz, one and a half seconds long.", text(info, R.id.description_text));
    assertEquals(View.GONE, info.findViewById(R.id.shoutcast_text).getVisibility());
    assertNull(screen.infoItem);
    assertNull(screen.infoTask);
  }
}
