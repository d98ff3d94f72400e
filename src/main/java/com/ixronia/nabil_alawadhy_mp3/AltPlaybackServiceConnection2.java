package com.ixronia.nabil_alawadhy_mp3;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds to the playback service and reconciles playlists in the same way as
 * PlaybackServiceConnection3.
 */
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
    Audio66787.access$3900();
    if (this.audio.audioService.getState() == PlaybackState.Paused)
      Audio66787.access$6400(this.audio);
    if ((this.audio.playlist != null) && (this.audio.audioService != null))
    {
      Playlist servicePlaylist = this.audio.audioService.getPlaylist();
      if ((servicePlaylist != null) && (servicePlaylist.size() != 0))
      {
        // A matching service playlist replaces the local one, so the adapter shows the service's
        // instance.
        if (this.audio.playlist.matches(servicePlaylist))
        {
          this.audio.playlist = servicePlaylist;
          this.audio.audioService.refresh();
          this.audio.audioService.updateSettings(Audio66787.access$4600());
          Audio66787.access$4600();
          PlaylistAdapter playlistAdapter = (PlaylistAdapter)this.audio.getListAdapter();
          if (playlistAdapter != null)
            playlistAdapter.setPlaylist(servicePlaylist);
        }
      }
      else
      {
        this.audio.audioService.setPlaylist(this.audio.playlist);
        this.audio.audioService.refresh();
        this.audio.audioService.updateSettings(Audio66787.access$4600());
      }
      Audio66787.access$4600();
      // Playback that was waiting on a loaded playlist starts here, after the service holds it.
      if (this.audio.playlistLoaded)
      {
        Audio66787.access$7200(this.audio);
        Audio66787.access$7300(this.audio);
      }
    }
    Audio66787.access$6700(this.audio);
  }

  @Override
  public final void onServiceDisconnected(ComponentName name)
  {
    this.audio.serviceBound = false;
  }
}
