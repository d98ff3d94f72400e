/*
 * Applies PlaylistManager results to the activity's playlist and list. A loaded or expanded
 * playlist is taken from Audio66792_PlaylistManager.getCurrentPlaylist and given the shuffle and
 * repeat modes stored in preferences. It is then synced into the AudioService, bound to the list
 * view and reflected in the mode indicators. A not-loaded result starts an expansion, whose result
 * later arrives here as an expanded broadcast. Expansion results and expansion errors end the
 * refresh progress in the action bar.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver to respond to PlaylistManager intents.
 */
public class Audio66792$PlaylistManagerReceiver extends BroadcastReceiver
{
   final Audio66792 activity;



   /**
    * @param activity
    */
   public Audio66792$PlaylistManagerReceiver(final Audio66792 activity)
   {
      this.activity = activity;
   }



   @Override
   public void onReceive(final Context context, final Intent intent)
   {
      final String action = intent.getAction();
      if ("com.ixronia.nabil_alawadhy_mp3.Audio66792.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
      {
         // The check runs before activity.playlist is replaced, so it compares against the old
         // playlist. A service with no playlist counts as a match, and a missing service never
         // does.
         final boolean samePlaylist;
         if (activity.audioService != null)
         {
            final Playlist servicePlaylist = activity.audioService.getPlaylist();
            samePlaylist = ((servicePlaylist == null) || servicePlaylist
                  .isSamePlaylist(activity.playlist));
         }
         else
            samePlaylist = false;
         // Modes come from preferences and override whatever the loaded playlist carried.
         final RepeatMode repeatMode = activity.getRepeatMode();
         final PlayOrder playOrder = activity.getShuffleMode();
         final Playlist currentPlaylist = Audio66792_PlaylistManager
               .getCurrentPlaylist();
         // A null current playlist leaves the activity unchanged.
         if (currentPlaylist != null)
         {
            activity.playlist = currentPlaylist;
            activity.playlist.setRepeatMode(repeatMode);
            activity.playlist.setPlayOrder(playOrder);
            Audio66792.syncServicePlaylist(activity, activity.playlist);
            activity.bindPlaylistToList(activity.getListView());
            Audio66792.updateModeIndicators(activity);
            // The load result is saved back through the manager with the stored modes applied.
            activity.savePlaylist();
            // audioService is non-null here, because samePlaylist is false whenever it is null.
            if (samePlaylist)
            {
               activity.audioService.setPlaylist(activity.playlist);
               activity.audioService.refreshPlaylist();
            }
            activity.updateSeekBar();
            // When the service is paused on this playlist the time indicator resumes blinking, as
            // the Paused state broadcast would do.
            final boolean servicePaused = (activity.audioService != null)
                  && activity.isPlayingPlaylist()
                  && (activity.audioService.getState() == PlaybackState.Paused);
            if (servicePaused)
               Audio66792.startProgressTimer(activity);
         }
      }
      else if ("com.ixronia.nabil_alawadhy_mp3.Audio66792.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
            .equals(action))
         activity.expandPlaylist();
      else if ("com.ixronia.nabil_alawadhy_mp3.Audio66792.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
            .equals(action))
      {
         // Expanded results go through the same steps as a load, without the save, the seek-bar
         // update or the blink check.
         final boolean samePlaylist;
         if (activity.audioService != null)
         {
            final Playlist servicePlaylist = activity.audioService.getPlaylist();
            samePlaylist = ((servicePlaylist == null) || servicePlaylist
                  .isSamePlaylist(activity.playlist));
         }
         else
            samePlaylist = false;
         final RepeatMode repeatMode = activity.getRepeatMode();
         final PlayOrder playOrder = activity.getShuffleMode();
         final Playlist currentPlaylist = Audio66792_PlaylistManager
               .getCurrentPlaylist();
         if (currentPlaylist != null)
         {
            activity.playlist = currentPlaylist;
            activity.playlist.setRepeatMode(repeatMode);
            activity.playlist.setPlayOrder(playOrder);
            Audio66792.syncServicePlaylist(activity, activity.playlist);
            activity.bindPlaylistToList(activity.getListView());
            Audio66792.updateModeIndicators(activity);
            if (samePlaylist)
            {
               activity.audioService.setPlaylist(activity.playlist);
               activity.audioService.refreshPlaylist();
            }
         }
         // Progress is hidden even when no playlist came back, so the refresh action stops after
         // any expansion result.
         activity.hideRefreshProgress();
      }
      else if (!"com.ixronia.nabil_alawadhy_mp3.Audio66792.PlaylistManager.broadcast.PLAYLIST_SAVED"
            .equals(action)
            && "com.ixronia.nabil_alawadhy_mp3.Audio66792.PlaylistManager.broadcast.ERROR".equals(action))
      {
         // Only ERROR broadcasts reach this branch, and PLAYLIST_SAVED is received but ignored. A
         // missing STATUS extra does nothing, and a status that names no PlaylistStatus constant
         // makes valueOf throw.
         final String status = intent
               .getStringExtra("com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.STATUS");
         if (status != null)
         {
            final PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
            switch (playlistStatus)
            {
               // Only a failed expansion ends the refresh progress; other error statuses are
               // ignored.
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
