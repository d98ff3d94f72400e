/*
 * Connects Audio66787 to the playback service and reconciles the two playlists once the service
 * arrives. On connect the service is stored and flagged, the seek bar is refreshed, and a paused
 * state starts the progress blink. If the activity has a playlist, it is either swapped for the
 * service's equal one or handed to a service that has none. When playlistLoaded is set, the
 * deferred action then runs and is cleared, and the mode indicators are redrawn last.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AltPlaybackServiceConnection2
  implements ServiceConnection
{
  final Audio66787 audio;

  AltPlaybackServiceConnection2(Audio66787 audio)
  {
    this.audio = audio;
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder binder)
  {
    this.audio.audioService = ((AudioService)((ServiceBinder)binder).getService());
    this.audio.serviceBound = true;
    this.audio.updateSeekBar();
    Audio66787.logStatus();
    if (this.audio.audioService.getState() == PlaybackState.Paused)
      this.audio.startProgressBlink();
    if ((this.audio.playlist != null) && (this.audio.audioService != null))
    {
      Playlist servicePlaylist = this.audio.audioService.getPlaylist();
      if ((servicePlaylist != null) && (servicePlaylist.size() != 0))
      {
        // A non-empty service playlist that is different is left untouched, and the activity keeps
        // its own.
        if (this.audio.playlist.isSamePlaylist(servicePlaylist))
        {
          this.audio.playlist = servicePlaylist;
          this.audio.audioService.refreshPlaylist();
          this.audio.audioService.setAutoPlay(Audio66787.autoPlayOnStart);
          PlaylistAdapter playlistAdapter = (PlaylistAdapter)this.audio.getListAdapter();
          if (playlistAdapter != null)
            playlistAdapter.setPlaylist(servicePlaylist);
        }
      }
      else
      {
        // Reached when the service holds no playlist or an empty one.
        this.audio.audioService.setPlaylist(this.audio.playlist);
        this.audio.audioService.refreshPlaylist();
        this.audio.audioService.setAutoPlay(Audio66787.autoPlayOnStart);
      }
      if (this.audio.playlistLoaded)
      {
        this.audio.runPendingAction();
        this.audio.resetPendingAction();
      }
    }
    this.audio.updateModeIndicators();
  }

  @Override
  public final void onServiceDisconnected(ComponentName name)
  {
    this.audio.serviceBound = false;
  }
}
