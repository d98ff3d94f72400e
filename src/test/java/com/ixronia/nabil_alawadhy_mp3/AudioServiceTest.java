/*
 * Tests AudioService playback with Robolectric's ShadowMediaPlayer, sending intents as the album
 * screens do and recording the broadcasts they produce. setUp fixes what the shadow player reports
 * (2160 ms for any source, 3000 ms for the remote URL), builds a two-track playlist, and registers
 * a receiver that turns each broadcast into a short "EVENT extra…" string in events. send clears
 * events, delivers an intent with a track index and idles the main looper so the broadcasts arrive
 * before asserting; playFor advances the looper clock so simulated playback reaches completions or
 * scheduled errors.
 */
package com.ixronia.nabil_alawadhy_mp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest
{
  /**
   * Package prefix shared by every action and extra name below.
   */
  private static final String P = "com.ixronia.nabil_alawadhy_mp3.";
  private static final String REMOTE = "http://localhost:8000/remote.mp3";

  /**
   * Filled by the receiver on the main looper; send and playFor clear it so each assertion sees
   * only the broadcasts of the latest step.
   */
  private final List<String> events = new ArrayList<String>();
  private ServiceController<AudioService> controller;
  private AudioService service;
  private Playlist playlist;

  @Before
  public void setUp()
  {
    // As a device reads them: the 2.16 s asset (its descriptor has no stable name, so the
    // provider answers for it) and a 3 s remote file.
    ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(2160, 0));
    // The remote URL gets its own entry, read back as a 3000 ms duration once track 1 plays, while
    // other sources fall to the provider.
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(REMOTE), new MediaInfo(3000, 0));
    // Order matters: index 0 is the asset "Tone", index 1 the remote "Remote", which next,
    // previous and completion tests step between.
    playlist = new Playlist("Audio46760/playlist", "Audio46760", PlaylistSource.AUTOMATIC, Arrays.asList(
        new AudioItem("tone.mp3", "Tone", "", TrackType.ASSET, "", "", ""),
        new AudioItem(REMOTE, "Remote", "", TrackType.FILE, "", "", "")));
    // The filter every AudioNNNNN screen registers.
    IntentFilter filter = new IntentFilter(P + "broadcast.STATE_CHANGED");
    for (String action : new String[] {"NOW_PLAYING_TEXT_CHANGED", "POSITION_CHANGED", "TRACK_CHANGED", "ERROR"})
    {
      filter.addAction(P + "broadcast." + action);
    }
    // The default category is added so the receiver matches intents that carry it.
    filter.addCategory(Intent.CATEGORY_DEFAULT);
    RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver()
    {
      @Override
      public void onReceive(Context context, Intent intent)
      {
        // Keeps the action's last dot segment and appends present extras in the fixed key order,
        // giving e.g. "STATE_CHANGED Playing" or "POSITION_CHANGED 1000".
        String event = intent.getAction().substring(intent.getAction().lastIndexOf('.') + 1);
        for (String key : new String[] {"STATE", "NOW_PLAYING_TEXT", "SEEK_POSITION", "ERROR_MESSAGE"})
        {
          if (intent.hasExtra(P + "extra." + key))
          {
            event += " " + intent.getExtras().get(P + "extra." + key);
          }
        }
        events.add(event);
      }
    }, filter);
    // The playlist is set and refreshed before any play intent arrives.
    controller = Robolectric.buildService(AudioService.class).create();
    service = controller.get();
    service.setPlaylist(playlist);
    service.refreshPlaylist();
  }

  private void send(String action, int trackIndex)
  {
    events.clear();
    // Explicit intent aimed at AudioService with the given action string.
    Intent intent = new Intent(action, null, RuntimeEnvironment.getApplication(), AudioService.class);
    intent.putExtra(P + "extra.TRACK_INDEX", trackIndex);
    controller.withIntent(intent).startCommand(0, 1);
    // Broadcasts are queued on the main looper; without idling, events would still be empty.
    shadowOf(Looper.getMainLooper()).idle();
  }

  private void play(int index)
  {
    send(service.getPlayAction(), index);
  }

  private void playFor(int millis)
  {
    events.clear();
    // idleFor moves the fake clock, e.g. 2200 ms passes the 2160 ms end of "Tone".
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
  }

  @Test
  public void playPauseResumeSeekAndStopThroughIntents()
  {
    Intent start = new Intent(P + "audio.action.START", null, RuntimeEnvironment.getApplication(), AudioService.class);
    // onBind must return a ServiceBinder wrapping this same instance.
    assertSame(service, ((ServiceBinder<?>) service.onBind(start)).getService());

    play(0);
    assertEquals(Arrays.asList("TRACK_CHANGED", "STATE_CHANGED Preparing", "NOW_PLAYING_TEXT_CHANGED Tone",
        "STATE_CHANGED Playing"), events);
    assertTrue(service.isPlaying() && service.isPrepared());
    assertEquals(2160, service.getDuration());
    assertEquals("Tone", service.getNowPlayingText());
    assertFalse(service.isStreaming());
    assertEquals(PlaybackState.Playing, playlist.getPlaybackState());

    send(service.getPauseAction(), 0);
    assertEquals(Arrays.asList("STATE_CHANGED Paused"), events);
    assertTrue(service.isPaused());
    events.clear();
    // Seeking while paused reports the new position without changing state.
    service.seekTo(1000);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(Arrays.asList("POSITION_CHANGED 1000"), events);
    assertEquals(1000, service.getPosition());

    // Play on the paused track's index resumes at 1000 ms instead of restarting, so no
    // TRACK_CHANGED appears.
    play(0);
    assertEquals("resumes the paused track", Arrays.asList("STATE_CHANGED Playing"), events);
    assertEquals(1000, service.getPosition());

    send(service.getStopAction(), 0);
    // An empty now-playing text shows as a trailing space in the event string.
    assertEquals(Arrays.asList("STATE_CHANGED Stopped", "NOW_PLAYING_TEXT_CHANGED "), events);
    assertTrue(service.isStopped());
    assertEquals(-1, service.getPosition());
    assertEquals("", service.getNowPlayingText());
  }

  @Test
  public void nextAndPreviousPlayTheNeighbourTrack()
  {
    play(0);
    send(service.getNextAction(), 0);
    assertEquals(1, playlist.getCurrentIndex());
    assertSame(playlist.getItem(1), service.getCurrentItem());
    assertEquals(Arrays.asList("TRACK_CHANGED", "STATE_CHANGED Preparing", "NOW_PLAYING_TEXT_CHANGED Remote",
        "STATE_CHANGED Playing"), events);
    assertTrue(service.isStreaming());
    assertEquals(3000, service.getDuration());

    send(service.getPreviousAction(), 0);
    assertEquals(0, playlist.getCurrentIndex());
    assertEquals("Tone", service.getNowPlayingText());
    // Previous on the first track broadcasts nothing and leaves playback running.
    send(service.getPreviousAction(), 0);
    assertEquals("nothing before the first track", Arrays.asList(), events);
    assertTrue(service.isPlaying());
  }

  @Test
  public void aFinishedTrackMovesOnAsTheRepeatModeSays()
  {
    play(0);
    playFor(2200);
    assertEquals(1, playlist.getCurrentIndex());
    assertTrue(events.contains("NOW_PLAYING_TEXT_CHANGED Remote") && service.isPlaying());
    // 3100 ms passes the 3000 ms end of the last track; with repeat off playback stops and the
    // index stays 1.
    playFor(3100);
    assertEquals(Arrays.asList("STATE_CHANGED Stopped", "NOW_PLAYING_TEXT_CHANGED "), events);
    assertEquals(1, playlist.getCurrentIndex());

    service.setRepeatMode(RepeatMode.ONE_TRACK);
    play(1);
    // With ONE_TRACK the finished track starts again, giving the full start sequence on index 1.
    playFor(3100);
    assertEquals(Arrays.asList("TRACK_CHANGED", "STATE_CHANGED Preparing", "NOW_PLAYING_TEXT_CHANGED Remote",
        "STATE_CHANGED Playing"), events);
    assertEquals(1, playlist.getCurrentIndex());

    service.setRepeatMode(RepeatMode.ALL_TRACKS);
    // With ALL_TRACKS completion of the last track wraps to index 0.
    playFor(3100);
    assertEquals(0, playlist.getCurrentIndex());
    assertEquals("Tone", service.getNowPlayingText());
    assertTrue(service.isPlaying());
  }

  @Test
  public void aTrackThatFailsStopsWithAnError()
  {
    // Setting the remote source throws, so play must stop with an error naming the track rather
    // than prepare.
    ShadowMediaPlayer.addException(DataSource.toDataSource(REMOTE), new IOException("unreachable"));
    play(1);
    assertEquals(Arrays.asList("STATE_CHANGED Stopped", "ERROR Unable to play Remote"), events);
    assertTrue(service.isStopped() && !service.isPrepared());

    // A player error mid-track stops too, and does not move on as a completion would.
    ShadowMediaPlayer.setMediaInfoProvider(source -> {
      MediaInfo info = new MediaInfo(2160, 0);
      // The scheduled error fires 500 ms into "Tone", before its 2160 ms end; playFor(600) passes
      // it.
      info.scheduleErrorAtOffset(500, 1, -1004);
      return info;
    });
    play(0);
    playFor(600);
    assertEquals(Arrays.asList("STATE_CHANGED Stopped", "ERROR Unable to play Tone"), events);
    assertEquals(0, playlist.getCurrentIndex());
  }
}
