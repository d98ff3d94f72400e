package com.ixronia.nabil_alawadhy_mp3;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * On binding, stores the AudioService on the activity, refreshes the controls and starts the blink
 * if playback is paused. It then reconciles the playlists. If the service holds a non-empty
 * playlist that matches the activity's, the activity and its adapter adopt the service's instance;
 * if the service holds none, the activity's playlist is handed to it. In both cases the playlist
 * is refreshed and autoplay enabled. A non-empty playlist that does not match is left alone.
 * Shuffle and repeat icons are updated last.
 */
final class PlayerConnection
  implements ServiceConnection
{
  final Audio46760 activity;
  
  PlayerConnection(Audio46760 activity)
  {
    this.activity = activity;
  }
  
  /**
   * @see android.content.ServiceConnection#onServiceConnected(android.content.ComponentName, android.os.IBinder)
   */
  public final void onServiceConnected(ComponentName className, IBinder service)
  {
    this.activity.audioService = ((AudioService)((ServiceBinder)service).getService());
    this.activity.serviceBound = true;
    this.activity.refreshPlaybackControls();
    if (this.activity.audioService.getState() == PlaybackState.Paused) {
      this.activity.seekUpdater.startBlinking();
    }
    
    if ((this.activity.playlist != null) && (this.activity.audioService != null))
    {
      Playlist activePlaylist = this.activity.audioService.getPlaylist();
      if ((activePlaylist != null) && (activePlaylist.size() != 0))
      {
        if (this.activity.playlist.isSamePlaylist(activePlaylist))
        {
          // Taking the service's own object keeps the activity and the adapter on the same list
          // the service plays from.
          this.activity.playlist = activePlaylist;
          this.activity.audioService.refreshPlaylist();
          this.activity.audioService.setAutoPlay(true);
          PlaylistAdapter adapter = (PlaylistAdapter)this.activity.getListAdapter();
          if (adapter != null) {
            adapter.setPlaylist(activePlaylist);
          }
        }
      } else {
        this.activity.audioService.setPlaylist(this.activity.playlist);
        this.activity.audioService.refreshPlaylist();
        this.activity.audioService.setAutoPlay(true);
      }

      // The pending sync starts track 0 and is cleared only when the activity has a playlist.
      // Otherwise it stays set for a later connection.
      if (this.activity.playlistSyncPending)
      {
        this.activity.playTrackAt(0);
        this.activity.playlistSyncPending = false;
      }
    }

    this.activity.updateShuffleIcon(this.activity.getShuffleMode());
    this.activity.updateRepeatIcon(this.activity.getRepeatMode());
  }
  
  /**
   * @see android.content.ServiceConnection#onServiceDisconnected(android.content.ComponentName)
   */
  public final void onServiceDisconnected(ComponentName className)
  {
    // Only the flag is cleared and the audioService reference is kept, so serviceBound is the
    // value that tells whether the service is connected.
    this.activity.serviceBound = false;
  }
}
