package com.ixronia.nabil_alawadhy_mp3;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.util.Log;

import java.io.IOException;

/**
 * Plays the playlist a screen hands over with setPlaylist: asset tracks from the playlist's
 * folder, remote files and live streams by URL. The screens bind to it for its state and send it
 * the play, pause, stop, previous and next actions; it answers every change with the broadcasts
 * their AudioServiceReceivers read. A finished track moves on as the playlist's repeat mode and
 * play order say.
 */
public class AudioService extends Service
    implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener
{
  private static final String ACTION_PLAY = "com.ixronia.nabil_alawadhy_mp3.audio.action.PLAY";
  private static final String ACTION_PAUSE = "com.ixronia.nabil_alawadhy_mp3.audio.action.PAUSE";
  private static final String ACTION_STOP = "com.ixronia.nabil_alawadhy_mp3.audio.action.STOP";
  private static final String ACTION_PREVIOUS = "com.ixronia.nabil_alawadhy_mp3.audio.action.PREVIOUS";
  private static final String ACTION_NEXT = "com.ixronia.nabil_alawadhy_mp3.audio.action.NEXT";

  private static final String EXTRA_TRACK_INDEX = "com.ixronia.nabil_alawadhy_mp3.extra.TRACK_INDEX";
  private static final String EXTRA_PLAYER_TYPE = "com.ixronia.nabil_alawadhy_mp3.extra.PLAYER_TYPE";
  private static final String EXTRA_STATE = "com.ixronia.nabil_alawadhy_mp3.extra.STATE";
  private static final String EXTRA_NOW_PLAYING_TEXT = "com.ixronia.nabil_alawadhy_mp3.extra.NOW_PLAYING_TEXT";
  private static final String EXTRA_SEEK_POSITION = "com.ixronia.nabil_alawadhy_mp3.extra.SEEK_POSITION";
  private static final String EXTRA_ERROR_MESSAGE = "com.ixronia.nabil_alawadhy_mp3.extra.ERROR_MESSAGE";

  private static final String BROADCAST_STATE_CHANGED = "com.ixronia.nabil_alawadhy_mp3.broadcast.STATE_CHANGED";
  private static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED =
      "com.ixronia.nabil_alawadhy_mp3.broadcast.NOW_PLAYING_TEXT_CHANGED";
  private static final String BROADCAST_POSITION_CHANGED = "com.ixronia.nabil_alawadhy_mp3.broadcast.POSITION_CHANGED";
  private static final String BROADCAST_TRACK_CHANGED = "com.ixronia.nabil_alawadhy_mp3.broadcast.TRACK_CHANGED";
  private static final String BROADCAST_ERROR = "com.ixronia.nabil_alawadhy_mp3.broadcast.ERROR";

  private MediaPlayer player;
  private Playlist playlist;
  /** The item loaded into the player; null while stopped. */
  private AudioItem loadedItem;
  private boolean prepared;
  private PlaybackState state = PlaybackState.Stopped;
  private RepeatMode repeatMode = RepeatMode.OFF;
  private boolean autoPlay;

  @Override
  public IBinder onBind(Intent intent)
  {
    return new ServiceBinder<AudioService>(this);
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    String action = intent != null ? intent.getAction() : null;
    if (ACTION_PLAY.equals(action))
    {
      // Gives -1 when the extra is absent. play treats that as invalid and starts from the first
      // item in play order.
      play(intent.getIntExtra(EXTRA_TRACK_INDEX, -1));
    }
    else if (ACTION_PAUSE.equals(action))
    {
      pause();
    }
    else if (ACTION_STOP.equals(action))
    {
      stop();
    }
    else if (ACTION_PREVIOUS.equals(action))
    {
      // previous and advance return false when there is nothing to move to. What is loaded then
      // stays as it is.
      if (playlist != null && playlist.previous())
      {
        load(playlist.getCurrentItem());
      }
    }
    else if (ACTION_NEXT.equals(action))
    {
      if (playlist != null && playlist.advance(AdvanceReason.MANUAL))
      {
        load(playlist.getCurrentItem());
      }
    }
    // The service is not recreated after its process is killed. The null check above still covers
    // a null intent.
    return START_NOT_STICKY;
  }

  @Override
  public void onDestroy()
  {
    // Frees the native player. Clearing the field makes a later load build a new one.
    if (player != null)
    {
      player.release();
      player = null;
    }
    super.onDestroy();
  }

  public String getPlayAction()
  {
    return ACTION_PLAY;
  }

  public String getPauseAction()
  {
    return ACTION_PAUSE;
  }

  public String getStopAction()
  {
    return ACTION_STOP;
  }

  public String getPreviousAction()
  {
    return ACTION_PREVIOUS;
  }

  public String getNextAction()
  {
    return ACTION_NEXT;
  }

  /** The very instance last handed over, or null. */
  public Playlist getPlaylist()
  {
    return playlist;
  }

  /** Takes over a playlist; what plays now goes on until the next action. */
  public void setPlaylist(Playlist playlist)
  {
    // Touches neither the player nor the repeat mode. refreshPlaylist copies those across.
    this.playlist = playlist;
  }

  /** Takes the repeat mode from the playlist and gives it the player's state. */
  public void refreshPlaylist()
  {
    if (playlist != null)
    {
      repeatMode = playlist.getRepeatMode();
      // The mode goes from the playlist to the service, and the state goes from the service to the
      // playlist.
      playlist.setPlaybackState(state);
    }
  }

  /** The screens clear this after a play, pause, stop or seek of their own. */
  public void setAutoPlay(boolean autoPlay)
  {
    this.autoPlay = autoPlay;
  }

  public RepeatMode getRepeatMode()
  {
    return repeatMode;
  }

  /** Sets the repeat mode of the service and of the playlist it plays. */
  public void setRepeatMode(RepeatMode repeatMode)
  {
    this.repeatMode = repeatMode;
    if (playlist != null)
    {
      playlist.setRepeatMode(repeatMode);
    }
  }

  public PlayOrder getPlayOrder()
  {
    return playlist != null ? playlist.getPlayOrder() : PlayOrder.SEQUENTIAL;
  }

  public AudioItem getCurrentItem()
  {
    return playlist != null ? playlist.getCurrentItem() : null;
  }

  public PlaybackState getState()
  {
    return state;
  }

  public boolean isPlaying()
  {
    return state == PlaybackState.Playing;
  }

  public boolean isPaused()
  {
    return state == PlaybackState.Paused;
  }

  public boolean isStopped()
  {
    return state == PlaybackState.Stopped;
  }

  /** True when a track is loaded and ready, so its duration and position are known. */
  public boolean isPrepared()
  {
    return prepared;
  }

  /** True when the loaded track comes from a remote URL rather than the app's assets. */
  public boolean isStreaming()
  {
    // Remote files and live streams both count as streaming.
    return loadedItem != null && !loadedItem.isAsset();
  }

  /** The loaded track's title, or "" when none is loaded. */
  public String getNowPlayingText()
  {
    return loadedItem != null ? loadedItem.getTitle() : "";
  }

  /** Milliseconds, or -1 when no track is prepared. */
  public int getDuration()
  {
    // MediaPlayer only reports these once prepared, so -1 covers loading, stopped and failed.
    return prepared ? player.getDuration() : -1;
  }

  /** Milliseconds, or -1 when no track is prepared. */
  public int getPosition()
  {
    return prepared ? player.getCurrentPosition() : -1;
  }

  public void seekTo(int milliseconds)
  {
    // A seek before preparing is dropped, and no POSITION_CHANGED goes out.
    if (prepared)
    {
      player.seekTo(milliseconds);
      Intent intent = broadcast(BROADCAST_POSITION_CHANGED);
      intent.putExtra(EXTRA_SEEK_POSITION, milliseconds);
      sendBroadcast(intent);
    }
  }

  /**
   * Plays the item at a list index (the first in play order if the index is invalid), or resumes
   * it if paused on that item.
   */
  private void play(int index)
  {
    if (playlist == null || playlist.size() == 0)
    {
      return;
    }
    if (playlist.isValidIndex(index))
    {
      playlist.setCurrentIndex(index);
    }
    else
    {
      // From -1, a manual advance picks the first item in play order, as the javadoc above says.
      playlist.setCurrentIndex(-1);
      playlist.advance(AdvanceReason.MANUAL);
    }
    AudioItem item = playlist.getCurrentItem();
    // Resumes only when paused on the very item chosen. Any other index reloads from the start.
    if (state == PlaybackState.Paused && item.isSameItem(loadedItem))
    {
      player.start();
      setState(PlaybackState.Playing);
    }
    else
    {
      load(item);
    }
  }

  private void pause()
  {
    if (state == PlaybackState.Playing)
    {
      player.pause();
      setState(PlaybackState.Paused);
    }
  }

  private void stop()
  {
    // stopSelf ends the service once no screen is still bound to it.
    release();
    setState(PlaybackState.Stopped);
    sendNowPlayingText("");
    stopSelf();
  }

  /** Loads an item; it starts playing once prepared. */
  private void load(AudioItem item)
  {
    // An existing player is reset and reused. Its listeners are set only when it is created.
    release();
    if (player == null)
    {
      player = new MediaPlayer();
      player.setOnPreparedListener(this);
      player.setOnCompletionListener(this);
      player.setOnErrorListener(this);
    }
    // Set before opening, so fail() can put the title in its message.
    loadedItem = item;
    try
    {
      if (item.isAsset())
      {
        String folder = playlist.getFolder();
        // An empty folder means the URI is a path at the assets root. Otherwise folder "a" and URI
        // "b.mp3" open "a/b.mp3".
        AssetFileDescriptor fd = getAssets().openFd(folder.length() == 0 ? item.getUri() : folder + "/" + item.getUri());
        try
        {
          player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
        }
        finally
        {
          // The player does not need the descriptor once setDataSource has returned.
          fd.close();
        }
      }
      else
      {
        player.setDataSource(item.getUri());
      }
      player.prepareAsync();
    }
    catch (IOException | IllegalArgumentException e)
    {
      Log.w("AudioService", "Cannot open " + item.getUri(), e);
      fail();
      return;
    }
    // Broadcast order: TRACK_CHANGED, then Preparing, then the title. Playing follows from
    // onPrepared.
    sendBroadcast(broadcast(BROADCAST_TRACK_CHANGED));
    setState(PlaybackState.Preparing);
    sendNowPlayingText(item.getTitle());
  }

  /** Empties the player and forgets the loaded item. */
  private void release()
  {
    if (player != null)
    {
      player.reset();
    }
    // Keeps getDuration and getPosition from asking the reset player.
    prepared = false;
    loadedItem = null;
  }

  /** Stops after a failure and reports it; the screens show the message in place of the title. */
  private void fail()
  {
    // Kept because release clears loadedItem.
    AudioItem item = loadedItem;
    release();
    setState(PlaybackState.Stopped);
    Intent intent = broadcast(BROADCAST_ERROR);
    intent.putExtra(EXTRA_ERROR_MESSAGE, getString(R.string.unable_to_play, item != null ? item.getTitle() : ""));
    sendBroadcast(intent);
  }

  @Override
  public void onPrepared(MediaPlayer mp)
  {
    // Set before Playing is broadcast, so duration and position are available to whoever reacts to
    // it.
    prepared = true;
    mp.start();
    setState(PlaybackState.Playing);
  }

  @Override
  public void onCompletion(MediaPlayer mp)
  {
    // The playlist decides repeat and order. False means nothing follows, and the service stops.
    if (playlist != null && playlist.advance(AdvanceReason.COMPLETED))
    {
      load(playlist.getCurrentItem());
    }
    else
    {
      stop();
    }
  }

  @Override
  public boolean onError(MediaPlayer mp, int what, int extra)
  {
    Log.w("AudioService", "MediaPlayer error " + what + "/" + extra);
    fail();
    // Returning true marks the error as handled, so MediaPlayer does not go on to call
    // onCompletion.
    return true;
  }

  private void setState(PlaybackState state)
  {
    this.state = state;
    if (playlist != null)
    {
      playlist.setPlaybackState(state);
    }
    Intent intent = broadcast(BROADCAST_STATE_CHANGED);
    intent.putExtra(EXTRA_STATE, state.name());
    // The player type is always 0 here.
    intent.putExtra(EXTRA_PLAYER_TYPE, 0);
    sendBroadcast(intent);
  }

  private void sendNowPlayingText(String text)
  {
    Intent intent = broadcast(BROADCAST_NOW_PLAYING_TEXT_CHANGED);
    intent.putExtra(EXTRA_NOW_PLAYING_TEXT, text);
    sendBroadcast(intent);
  }

  private static Intent broadcast(String action)
  {
    Intent intent = new Intent(action);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    return intent;
  }
}
