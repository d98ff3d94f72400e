/*
 * Installs the playlist produced by Audio66782_PlaylistManager into the owning activity and reacts
 * to the manager's other outcomes. A loaded or expanded playlist takes the activity's saved
 * shuffle and repeat modes, is synced into the audio service and shown in the list. A loaded
 * playlist is also saved again. A failed load falls back to expandPlaylist. The expanded branch
 * and the expanding-error branch both end the refresh spinner that expandPlaylist started.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/*
 * Handles broadcasts from the playlist manager.
 */
public class Audio66782$PlaylistManagerReceiver extends BroadcastReceiver
{
	final Audio66782 activity;

	public Audio66782$PlaylistManagerReceiver(Audio66782 origin)
	{
		activity = origin;
	}

	@Override 
	public void onReceive(Context context, Intent intent) 
	{
		String action = intent.getAction();
		// applyToService is decided before activity.playlist is replaced. It is true when the
		// service has no playlist yet, or when it holds the same playlist as the old activity
		// list, so playback of another list is left alone.
		if ("com.ixronia.nabil_alawadhy_mp3.Audio66782.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
			//-- See if we're currently playing this playlist
			
	        boolean applyToService = (activity.audioService != null) && ((activity.audioService.getPlaylist() == null) || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			
	        // The modes are read from preferences before the swap, so the loaded list takes the
	        // user's current settings rather than the ones stored with it.
	        RepeatMode repeatMode = activity.getRepeatMode();
	        PlayOrder playOrder = activity.getPlayOrder();
	        
        	//-- Load the list
	        
	        Playlist loadedPlaylist = Audio66782_PlaylistManager.getCurrentPlaylist();
        	// A null current playlist leaves the activity untouched: nothing is saved and the UI
        	// is not refreshed.
        	if (loadedPlaylist != null)
        	{
        	    activity.playlist = loadedPlaylist;
	            activity.playlist.setRepeatMode(repeatMode);
	            activity.playlist.setPlayOrder(playOrder);
        		
        		//-- Sync playlist

	            activity.syncServicePlaylist(activity.playlist);
	            
                //-- Initialize the list on the UI
	        	
	            activity.refreshListAdapter(activity.getListView());

	    		//-- Update the shuffle and repeat mode indicators in the UI
	    		
	    		activity.updateShuffleIndicator(activity.getPlayOrder());
	    		activity.updateRepeatIndicator(activity.getRepeatMode());
        	
        		//-- Save the playlist

        		activity.requestSavePlaylist();
	    		
			    // The service is given the list again, and then refreshPlaylist is called, only
			    // when applyToService was true before the swap.
			    if (applyToService)
			    {
			        activity.audioService.setPlaylist(activity.playlist);
				    activity.audioService.refreshPlaylist();
			    }

			    //-- Update the UI
			    
	        	activity.refreshPlaybackUi();
	        	// A paused service playing this list gets its time display blinking again, the
	        	// same as after a Paused broadcast.
	        	if ((activity.audioService != null) && activity.isPlayingPlaylist()
	        	    && (activity.audioService.getState() == PlaybackState.Paused))
	        	{
        			if (activity.progressTimer != null)
        			{
        				activity.progressTimer.startBlinking();
        			}
	        	}
        	}
		}
		else if ("com.ixronia.nabil_alawadhy_mp3.Audio66782.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
		{
			// No saved copy was usable, so the playlist is built from the resources and expanded
			// instead.
			activity.expandPlaylist();
		}
		else if ("com.ixronia.nabil_alawadhy_mp3.Audio66782.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		{
	        // These are the same steps as a load, except the list is not saved here and the
	        // playback UI is not rebuilt. The save was already requested through the
	        // SAVE_AFTER_EXPANDING extra in expandPlaylist.
	        boolean applyToService = (activity.audioService != null) && ((activity.audioService.getPlaylist() == null) || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
	        
	        RepeatMode repeatMode = activity.getRepeatMode();
	        PlayOrder playOrder = activity.getPlayOrder();
	        
	        Playlist newList = Audio66782_PlaylistManager.getCurrentPlaylist();
        	if (newList != null)
        	{
        	    activity.playlist = newList;
	            activity.playlist.setRepeatMode(repeatMode);
	            activity.playlist.setPlayOrder(playOrder);
        		
        		//-- Sync playlist

	            activity.syncServicePlaylist(activity.playlist);
	            
                //-- Initialize the list on the UI
	        	
	            activity.refreshListAdapter(activity.getListView());

	    		//-- Update the shuffle and repeat mode indicators in the UI
	    		
	    		activity.updateShuffleIndicator(activity.getPlayOrder());
	    		activity.updateRepeatIndicator(activity.getRepeatMode());

			    if (applyToService)
			    {
			        activity.audioService.setPlaylist(activity.playlist);
				    activity.audioService.refreshPlaylist();
			    }
        	}
        	
        	// The spinner is hidden even when no playlist came back.
        	activity.hideRefreshProgress();
		}
		else if ("com.ixronia.nabil_alawadhy_mp3.Audio66782.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
		{
		}
		else if ("com.ixronia.nabil_alawadhy_mp3.Audio66782.PlaylistManager.broadcast.ERROR".equals(action))
		{
            String statusString = intent.getStringExtra("com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.STATUS");
            if (statusString != null)
            {
            	// The STATUS extra must name a PlaylistStatus constant. Only ERROR_EXPANDING has
            	// an effect: it ends the refresh spinner.
            	PlaylistStatus status = PlaylistStatus.valueOf(statusString);
            	switch (status)
            	{
            		case ERROR_EXPANDING:
            		{
            			activity.hideRefreshProgress();
            			break;
            		}
            		default:
            		{
            			break;
            		}
            	}
            }
		}
	}
}
