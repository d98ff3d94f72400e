/*
 * Applies the playlist manager's results to the screen. For a loaded or expanded list it adopts
 * the manager's current playlist, reapplies the stored repeat and shuffle modes, merges it into
 * the service queue, and redraws the list and indicators. When the service holds the same list, it
 * also pushes the list to the service. A list that failed to load triggers an expansion, and both
 * expansion completion and expansion errors hide the refresh progress indicator. A saved notice is
 * received but changes nothing.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio66412$PlaylistManagerReceiver extends BroadcastReceiver
{
  final Audio66412 activity;

  public Audio66412$PlaylistManagerReceiver(Audio66412 paramAudio66412)
  {
    this.activity = paramAudio66412;
  }

  @Override
  public void onReceive(Context paramContext, Intent paramIntent)
  {
    // Starts true and is cleared when there is no service, or when the service holds a different
    // non-null playlist. A service with a null playlist still receives the new one.
    boolean refreshAudio = true;
    String action = paramIntent.getAction();
    if ("com.ixronia.nabil_alawadhy_mp3.Audio66412.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
    {
      // Only restart the service's queue if it is playing this playlist
      if ((this.activity.audioService == null) || ((this.activity.audioService.getPlaylist() != null) && (!this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist))))
        refreshAudio = false;

      // The modes are read from preferences before the list is replaced, so the new list takes the
      // user's choices rather than those it was stored with.
      RepeatMode mode = this.activity.getRepeatMode();
      PlayOrder order = this.activity.getShuffleMode();
      Playlist newList = Audio66412_PlaylistManager.getCurrentPlaylist();
      if (newList != null)
      {
        this.activity.playlist = newList;
        this.activity.playlist.setRepeatMode(mode);
        this.activity.playlist.setPlayOrder(order);
        this.activity.mergePlaylist(this.activity.playlist);
        this.activity.refreshList(this.activity.getListView());
        this.activity.updateShuffleIndicator(this.activity.getShuffleMode());
        this.activity.updateRepeatIndicator(this.activity.getRepeatMode());
        // Only the loaded branch saves here; the expanded branch relies on the
        // save-after-expanding extra that expandPlaylist sends to the manager.
        this.activity.savePlaylist();
        // A true flag implies audioService is non-null, given the check above.
        if (refreshAudio)
        {
          this.activity.audioService.setPlaylist(this.activity.playlist);
          this.activity.audioService.refreshPlaylist();
        }
        this.activity.updateSeekBar();
        // Restarts the paused-time blink, which updateSeekBar does not start on its own.
        if ((this.activity.audioService != null) && (this.activity.isServicePlayingThisPlaylist())
            && (this.activity.audioService.getState() == PlaybackState.Paused)
            && (this.activity.playbackTimer != null))
          this.activity.playbackTimer.startBlinking();
      }
    }
    else if ("com.ixronia.nabil_alawadhy_mp3.Audio66412.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
    {
      // With no stored list to load, the list is built from resources through expandPlaylist,
      // whose completion returns here as PLAYLIST_EXPANDED.
      this.activity.expandPlaylist();
    }
    else if ("com.ixronia.nabil_alawadhy_mp3.Audio66412.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
    {
      if ((this.activity.audioService == null) || ((this.activity.audioService.getPlaylist() != null) && (!this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist))))
        refreshAudio = false;

      // Same sequence as the loaded branch, except that no save is requested here.
      RepeatMode mode = this.activity.getRepeatMode();
      PlayOrder order = this.activity.getShuffleMode();
      Playlist newList = Audio66412_PlaylistManager.getCurrentPlaylist();
      if (newList != null)
      {
        this.activity.playlist = newList;
        this.activity.playlist.setRepeatMode(mode);
        this.activity.playlist.setPlayOrder(order);
        this.activity.mergePlaylist(this.activity.playlist);
        this.activity.refreshList(this.activity.getListView());
        this.activity.updateShuffleIndicator(this.activity.getShuffleMode());
        this.activity.updateRepeatIndicator(this.activity.getRepeatMode());
        if (refreshAudio)
        {
          this.activity.audioService.setPlaylist(this.activity.playlist);
          this.activity.audioService.refreshPlaylist();
        }
      }
      // Runs even when the manager has no current playlist, so the progress indicator is cleared
      // either way.
      this.activity.hideRefreshProgress();
    }
    else if (!"com.ixronia.nabil_alawadhy_mp3.Audio66412.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
        && "com.ixronia.nabil_alawadhy_mp3.Audio66412.PlaylistManager.broadcast.ERROR".equals(action))
    {
      // Only the ERROR action gets here, because the first test excludes SAVED. valueOf throws for
      // a status name outside PlaylistStatus.
      String statusString = paramIntent.getStringExtra("com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.STATUS");
      if (statusString != null)
      {
        PlaylistStatus playlistStatus = PlaylistStatus.valueOf(statusString);
        switch (playlistStatus)
        {
        case ERROR_EXPANDING:
          this.activity.hideRefreshProgress();
          break;
        default:
          break;
        }
      }
    }
  }
}
