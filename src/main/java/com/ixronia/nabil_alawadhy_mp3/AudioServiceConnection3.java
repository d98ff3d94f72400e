/*
 * Keeps the activity's view of the playback service in step with the service. On connect it stores
 * the service, refreshes the seek bar and starts the blink if playback is paused. It then
 * reconciles playlists, shows the list again when a sync is pending, and refreshes the shuffle and
 * repeat icons. On disconnect it only clears the bound flag.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection3 
  implements ServiceConnection
{
  final Audio66788 audio;

  AudioServiceConnection3(Audio66788 audio)
  {
    this.audio = audio;
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder binder)
  {
    audio.audioService = ((AudioService)((ServiceBinder)binder).getService());
    audio.bound = true;
    audio.updateSeekBar();
    if (audio.audioService.getState() == PlaybackState.Paused)
      audio.progressUpdater.startBlinking();
    if ((audio.playlist != null) && (audio.audioService != null))
    {
      Playlist servicePlaylist = audio.audioService.getPlaylist();
      if ((servicePlaylist != null) && (servicePlaylist.size() != 0))
      {
        // A non-empty service playlist that matches replaces the local one, so the adapter shows
        // the same object the service plays from.
        if (audio.playlist.isSamePlaylist(servicePlaylist))
        {
          audio.playlist = servicePlaylist;
          audio.audioService.refreshPlaylist();
          audio.audioService.setAutoPlay(Audio66788.autoPlayOnStart);
          PlaylistAdapter playlistAdapter = (PlaylistAdapter)audio.getListAdapter();
          if (playlistAdapter != null)
            playlistAdapter.setPlaylist(servicePlaylist);
        }
      }
      else
      {
        // When the service has no playlist or an empty one, the local playlist is handed to the
        // service.
        audio.audioService.setPlaylist(audio.playlist);
        audio.audioService.refreshPlaylist();
        audio.audioService.setAutoPlay(Audio66788.autoPlayOnStart);
      }
      if (audio.needsPlaylistSync)
      {
        audio.refreshListView(audio.getListView());
        audio.updateSeekBar();
      }
    }
    audio.updateShuffleIcon(audio.getPlaylistMode());
    audio.updateRepeatIcon(audio.getRepeatMode());
  }

  @Override
  public final void onServiceDisconnected(ComponentName name)
  {
    audio.bound = false;
  }
}
