/*
 * Connects Audio66786 to the playback service and lines up the two playlists. On connect the
 * service is stored and flagged, the seek bar is refreshed, and a paused state starts the progress
 * indicator blinking. An equal, non-empty service playlist replaces the activity's, while a
 * missing or empty one receives the activity's. A pending start then plays track 0, and the
 * shuffle and repeat indicators are redrawn from getShuffleMode and getRepeatMode.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection3
  implements ServiceConnection
{
  final Audio66786 audio;

  PlaybackServiceConnection3(Audio66786 audio)
  {
    this.audio = audio;
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder binder)
  {
    this.audio.audioService = ((AudioService)((ServiceBinder)binder).getService());
    this.audio.serviceConnected = true;
    this.audio.updateSeekBar();
    if (this.audio.audioService.getState() == PlaybackState.Paused)
      this.audio.progressIndicator.startBlinking();
    if ((this.audio.playlist != null) && (this.audio.audioService != null))
    {
      Playlist servicePlaylist = this.audio.audioService.getPlaylist();
      if ((servicePlaylist != null) && (servicePlaylist.size() != 0))
      {
        // A non-empty service playlist that differs is left alone, and the adapter keeps the
        // activity's list.
        if (this.audio.playlist.isSamePlaylist(servicePlaylist))
        {
          this.audio.playlist = servicePlaylist;
          this.audio.audioService.refreshPlaylist();
          this.audio.audioService.setAutoPlay(Audio66786.autoPlayOnStart);
          PlaylistAdapter playlistAdapter = (PlaylistAdapter)this.audio.getListAdapter();
          if (playlistAdapter != null)
            playlistAdapter.setPlaylist(servicePlaylist);
        }
      }
      else
      {
        this.audio.audioService.setPlaylist(this.audio.playlist);
        this.audio.audioService.refreshPlaylist();
        this.audio.audioService.setAutoPlay(Audio66786.autoPlayOnStart);
      }
      if (this.audio.pendingPlaylistStart)
      {
        this.audio.playTrackAt(0);
        // Clearing the flag after playTrackAt makes each pending request start playback only once.
        this.audio.pendingPlaylistStart = false;
      }
    }
    this.audio.updateShuffleIndicator(this.audio.getShuffleMode());
    this.audio.updateRepeatIndicator(this.audio.getRepeatMode());
  }

  @Override
  public final void onServiceDisconnected(ComponentName name)
  {
    this.audio.serviceConnected = false;
  }
}
