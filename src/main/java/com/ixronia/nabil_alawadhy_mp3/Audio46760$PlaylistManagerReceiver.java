package com.ixronia.nabil_alawadhy_mp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio46760$PlaylistManagerReceiver extends BroadcastReceiver {
         final Audio46760 activity;

         public Audio46760$PlaylistManagerReceiver(Audio46760 activity) {
             this.activity = activity;
         }

         @Override
         public void onReceive(Context context, Intent intent) {
             String action = intent.getAction();

             if ("com.ixronia.nabil_alawadhy_mp3.Audio46760.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            	 // needRestart is computed before activity.playlist is replaced, so it compares
            	 // the service with the previous playlist.
            	 boolean needRestart = (activity.audioService != null) && ((activity.audioService.getPlaylist() == null) || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            	 // The saved repeat and shuffle preferences override whatever the loaded file
            	 // carries.
            	 RepeatMode repeatMode = activity.getRepeatMode();
            	 PlayOrder playOrder = activity.getShuffleMode();
	         	 Playlist playlist = Audio46760_PlaylistManager.getPlaylist();

	         	 if (playlist != null) {
	         		activity.playlist = playlist;
		            activity.playlist.setRepeatMode(repeatMode);
		            activity.playlist.setPlayOrder(playOrder);

		            // Merge the service playlist state with the newly loaded playlist

		            activity.syncServicePlaylist(activity.playlist);

		            // Refresh the display

		            activity.refreshListView(activity.getListView());

		            // Reset the shuffle and repeat buttons

		            activity.updateShuffleIcon(activity.getShuffleMode());
		            activity.updateRepeatIcon(activity.getRepeatMode());

		            // Save the playlist

		            activity.savePlaylist();

		            // Restart the service player so that it can use the new playlist.

		            if (needRestart) {
		                // needRestart already requires audioService to be non-null.
		                activity.audioService.setPlaylist(activity.playlist);
			    	    activity.audioService.refreshPlaylist();
		    		}

		            // Refresh the player controls

		            activity.refreshPlaybackControls();

		            // If the active player is paused, stop updating the progress

		            if (activity.audioService != null &&
		            	activity.isCurrentPlaylistPlaying() &&
		                  activity.audioService.getState() == PlaybackState.Paused) {
		            	if (activity.seekUpdater != null) {
		            		activity.seekUpdater.startBlinking();
		            	}
		            }
	         	}
             } else if ("com.ixronia.nabil_alawadhy_mp3.Audio46760.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            	 // The playlist wasn't loaded for some reason; expand it.

            	 activity.expandPlaylist();
             } else if ("com.ixronia.nabil_alawadhy_mp3.Audio46760.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
               	 // As with PLAYLIST_LOADED, this is computed against the playlist being replaced.
               	 boolean needRestart = (activity.audioService != null) && ((activity.audioService.getPlaylist() == null) || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            	 RepeatMode repeatMode = activity.getRepeatMode();
            	 PlayOrder playOrder = activity.getShuffleMode();
	         	 Playlist playlist = Audio46760_PlaylistManager.getPlaylist();

	         	 if (playlist != null) {
	         		activity.playlist = playlist;
	         		activity.playlist.setRepeatMode(repeatMode);
		            activity.playlist.setPlayOrder(playOrder);

		            // Merge the service playlist state with the newly loaded playlist

		            activity.syncServicePlaylist(activity.playlist);

		            // Refresh the display

		            activity.refreshListView(activity.getListView());

		            // Reset the shuffle and repeat buttons

		            activity.updateShuffleIcon(activity.getShuffleMode());
		            activity.updateRepeatIcon(activity.getRepeatMode());

		            // Restart the service player so that it can use the new playlist.

		            if (needRestart) {
		                activity.audioService.setPlaylist(activity.playlist);
			    	    activity.audioService.refreshPlaylist();
		    		}
	         	}

	            // The spinner is hidden even when the manager supplied no playlist.
	            activity.hideRefreshSpinner();
             } else if (!"com.ixronia.nabil_alawadhy_mp3.Audio46760.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                     && "com.ixronia.nabil_alawadhy_mp3.Audio46760.PlaylistManager.broadcast.ERROR".equals(action)) {
                 String statusText = intent.getStringExtra("com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.STATUS");
                 if (statusText != null) {
                	 // The STATUS extra must name a PlaylistStatus constant, or valueOf throws.
                	 // Only ERROR_EXPANDING stops the spinner.
                	 PlaylistStatus status = PlaylistStatus.valueOf(statusText);
                	 switch (status) {
                	 case ERROR_EXPANDING:
                 	 	activity.hideRefreshSpinner();
                 	 	break;

             		default:
                     	// Nothing to do
                 		break;
                	 }
                 }
             }
         }
     }
