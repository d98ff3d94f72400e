/*
 * Applies the playlist manager's answers to the activity. A loaded or expanded playlist is taken
 * from the manager's static holder, given the activity's current repeat and play-order settings,
 * handed to the audio service and shown in the list. A missing saved playlist starts an expansion
 * instead. Loading also saves the playlist and refreshes the seek bar and pause blink. Expansion,
 * or an expansion error, hides the refresh indicator.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcast intents from the playlist manager in response to playlist load/expand requests.
 */
public class Audio66773$PlaylistManagerReceiver extends BroadcastReceiver {

  final Audio66773 activity;

  public Audio66773$PlaylistManagerReceiver(Audio66773 activity) {
    super();
    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent) {

    String action = intent.getAction();

    if ("com.ixronia.nabil_alawadhy_mp3.Audio66773.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
      // Computed before activity.playlist is replaced, so it compares the service's list with the
      // old playlist; it is true when the service has no playlist or holds the same one, and then
      // the new list is pushed to the service below.
      boolean isCurrentPlaylist = (activity.audioService != null)
                  && ((activity.audioService.getPlaylist() == null)
                  || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
      // The modes are read first because getRepeatMode and getPlaylistMode read the user's stored
      // choice, which then overrides whatever modes the loaded playlist carried.
      RepeatMode repeatMode = activity.getRepeatMode();
      PlayOrder playOrder = activity.getPlaylistMode();
      Playlist newPlaylist;
      // The manager passes the playlist through a static holder rather than the intent; a null
      // result leaves the activity's current playlist and views untouched.
      newPlaylist = Audio66773_PlaylistManager.getCurrentPlaylist();
      if (newPlaylist != null) {
        // Keep the current repeat and play order modes on the new playlist.
        activity.playlist = newPlaylist;
        activity.playlist.setRepeatMode(repeatMode);
        activity.playlist.setPlayOrder(playOrder);
        activity.syncServicePlaylist(activity.playlist);
        activity.updateListView(activity.getListView());
        activity.updateShuffleIndicator(activity.getPlaylistMode());
        activity.updateRepeatIndicator(activity.getRepeatMode());
        // The loaded list is saved back through the manager's SAVE action; the PLAYLIST_SAVED
        // answer needs no handling.
        activity.savePlaylist();
        if (isCurrentPlaylist) {
          activity.audioService.setPlaylist(activity.playlist);
          activity.audioService.refreshPlaylist();
        }
        activity.updateSeekBar();
        // updateSeekBar never starts the blink, so a service paused on this list gets its blinking
        // elapsed time back here.
        if ((activity.audioService != null) && activity.isPlayingCurrentPlaylist()) {
          if (activity.audioService.getState() == PlaybackState.Paused) {
            if (activity.progressUpdater != null) {
              activity.progressUpdater.startBlinking();
            }
          }
        }
      }
    } else if ("com.ixronia.nabil_alawadhy_mp3.Audio66773.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
      // There is no usable saved playlist - expand it instead.
      activity.expandPlaylist();
    } else if ("com.ixronia.nabil_alawadhy_mp3.Audio66773.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
      // Same test as in the loaded branch, again taken before the playlist field changes.
      boolean isCurrentPlaylist = (activity.audioService != null)
                  && ((activity.audioService.getPlaylist() == null)
                  || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
      RepeatMode repeatMode = activity.getRepeatMode();
      PlayOrder playOrder = activity.getPlaylistMode();
      Playlist newPlaylist;
      newPlaylist = Audio66773_PlaylistManager.getCurrentPlaylist();
      if (newPlaylist != null) {
        // Keep the current repeat and play order modes on the new playlist.
        activity.playlist = newPlaylist;
        activity.playlist.setRepeatMode(repeatMode);
        activity.playlist.setPlayOrder(playOrder);
        activity.syncServicePlaylist(activity.playlist);
        activity.updateListView(activity.getListView());
        activity.updateShuffleIndicator(activity.getPlaylistMode());
        activity.updateRepeatIndicator(activity.getRepeatMode());
        if (isCurrentPlaylist) {
          activity.audioService.setPlaylist(activity.playlist);
          activity.audioService.refreshPlaylist();
        }
      }
      // Runs even when no playlist was available, so the refresh indicator never stays spinning
      // after an expansion answer.
      activity.hideRefreshProgress();
    } else if ("com.ixronia.nabil_alawadhy_mp3.Audio66773.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
      // Nothing to do once the playlist is saved.
    } else if ("com.ixronia.nabil_alawadhy_mp3.Audio66773.PlaylistManager.broadcast.ERROR".equals(action)) {
      String statusString = intent.getStringExtra("com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.STATUS");

      if (statusString != null) {
        // valueOf throws for a status name that is not a PlaylistStatus constant; only
        // ERROR_EXPANDING changes anything, by ending the refresh indicator started in
        // expandPlaylist.
        PlaylistStatus status = PlaylistStatus.valueOf(statusString);
        switch (status) {
          case ERROR_EXPANDING: 
            activity.hideRefreshProgress();
            break;
          default:
            break;
        }
      }
    }

  }

}
