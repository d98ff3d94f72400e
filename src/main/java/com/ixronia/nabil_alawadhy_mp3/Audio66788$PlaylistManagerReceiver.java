/*
 * Handles the playlist manager's broadcasts for the activity. A loaded or expanded playlist
 * replaces the activity's playlist, takes the shuffle and repeat modes from preferences, is synced
 * to the audio service and is shown; a loaded playlist is also saved again. A failed load starts
 * an expansion from resources, and an expansion error hides the refresh spinner.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio66788$PlaylistManagerReceiver extends BroadcastReceiver {
	
	final Audio66788 activity;

	public Audio66788$PlaylistManagerReceiver(Audio66788 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.ixronia.nabil_alawadhy_mp3.Audio66788.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
	    	// This is worked out before the activity's playlist is replaced. It is true when the
	    	// service is bound and either has no playlist or holds the activity's current one, and
	    	// in that case the service is given the new playlist as well.
	    	boolean needPlaylistSync
	    		= activity.audioService != null 
	    			&& (activity.audioService.getPlaylist() == null 
	    				|| activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
	        // The modes come from preferences and overwrite whatever the loaded playlist carried.
	        RepeatMode repeatMode = activity.getRepeatMode();
	        PlayOrder playOrder = activity.getPlaylistMode();
			// The manager hands the playlist over through a static getter; a null result changes
			// nothing and, in this branch, leaves the spinner as it was.
			Playlist newPlaylist = Audio66788_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
		        activity.playlist = newPlaylist;
		        activity.playlist.setRepeatMode(repeatMode);
		        activity.playlist.setPlayOrder(playOrder);
		        activity.syncServicePlaylist(activity.playlist);
                activity.refreshListView(activity.getListView());
                activity.updateShuffleIcon(activity.getPlaylistMode());
                activity.updateRepeatIcon(activity.getRepeatMode());
                // savePlaylist writes the freshly loaded playlist back through the manager.
                activity.savePlaylist();
                if (needPlaylistSync) {
                	activity.audioService.setPlaylist(activity.playlist);
            		activity.audioService.refreshPlaylist();
                }
                activity.updateSeekBar();
                // If the service is paused on this playlist, the current time starts blinking
                // again.
                if (activity.audioService != null && activity.isPlayingPlaylist()) {
                    if (activity.audioService.getState() == PlaybackState.Paused) {
                    	if (activity.progressUpdater != null)
                    		activity.progressUpdater.startBlinking();
                    }
                }
			}
		}
		else if ("com.ixronia.nabil_alawadhy_mp3.Audio66788.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// Nothing could be loaded, so the playlist is rebuilt from the resource arrays.
			activity.expandPlaylist();
		}
		else if ("com.ixronia.nabil_alawadhy_mp3.Audio66788.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
	    	// This is the same flow as loading, except that this branch calls neither savePlaylist
	    	// nor updateSeekBar; the expand request already carries SAVE_AFTER_EXPANDING.
	    	boolean needPlaylistSync
	    		= activity.audioService != null 
	    			&& (activity.audioService.getPlaylist() == null 
	    				|| activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
	        RepeatMode repeatMode = activity.getRepeatMode();
	        PlayOrder playOrder = activity.getPlaylistMode();
			Playlist newPlaylist = Audio66788_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
		        activity.playlist = newPlaylist;
		        activity.playlist.setRepeatMode(repeatMode);
		        activity.playlist.setPlayOrder(playOrder);
		        activity.syncServicePlaylist(activity.playlist);
                activity.refreshListView(activity.getListView());
                activity.updateShuffleIcon(activity.getPlaylistMode());
                activity.updateRepeatIcon(activity.getRepeatMode());
                if (needPlaylistSync) {
                	activity.audioService.setPlaylist(activity.playlist);
            		activity.audioService.refreshPlaylist();
                }
			}
			// The spinner is hidden even when no playlist came back.
			activity.hideRefreshSpinner();
		}
		else if ("com.ixronia.nabil_alawadhy_mp3.Audio66788.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		}
		else if ("com.ixronia.nabil_alawadhy_mp3.Audio66788.PlaylistManager.broadcast.ERROR".equals(action)) {
			String error = intent.getStringExtra("com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.STATUS");
			if (error != null) {
				// The status extra holds a PlaylistStatus constant name, and only ERROR_EXPANDING
				// is acted on.
				PlaylistStatus status = PlaylistStatus.valueOf(error);
				switch (status) {
				case ERROR_EXPANDING:
					activity.hideRefreshSpinner();
					break;
				default:
					break;
				}
			}
		}
	}

}
