package com.ixronia.nabil_alawadhy_mp3;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * ServiceConnection for the {@link AudioService}. On connect it synchronizes the activity's
 * playlist with the playlist of the service and updates the playback UI.
 */
final class PlayerServiceConnection2 implements ServiceConnection {
	final Audio46762 activity;
	PlayerServiceConnection2(Audio46762 activity) {
		this.activity = activity;
	}

    @Override
    public final void onServiceConnected(ComponentName className, IBinder serviceBinder) {
        // The binder must be a ServiceBinder whose service is an AudioService, or this cast
        // throws.
        activity.audioService = (AudioService) ((ServiceBinder) serviceBinder).getService();
    	activity.serviceBound = true;
    	activity.updateSeekBar();
    	
    	if (activity.audioService.getState() == PlaybackState.Paused) {
    		activity.autoHider.startBlinking();
    	}
    	if (activity.playlist != null && activity.audioService != null) {
    		final Playlist servicePlaylist = activity.audioService.getPlaylist();
	    	// An empty or missing service playlist is replaced by the activity's list; a non-empty
	    	// one is adopted only when its content matches.
	    	if (servicePlaylist != null && servicePlaylist.size() != 0) {
	    		// Adopt the service's playlist when it matches the activity's playlist
    			if (activity.playlist.isSamePlaylist(servicePlaylist)) {
	    			// The activity keeps the service's instance, so later identity checks such as
	    			// isSamePlaylist match the running playlist.
	    			activity.playlist = servicePlaylist;
		    		activity.audioService.refreshPlaylist();
		    		activity.audioService.setAutoPlay(Audio46762.autoPlayOnStart);
	    			final PlaylistAdapter playlistAdapter = (PlaylistAdapter)activity.getListAdapter();
	    			if (playlistAdapter != null) {
	    				playlistAdapter.setPlaylist(servicePlaylist);
	    			}
	    		}
	    	} else {
	    		// The service had nothing to play, so it takes the activity's playlist and the
	    		// auto-play flag.
	    		activity.audioService.setPlaylist(activity.playlist);
	    		activity.audioService.refreshPlaylist();
	    		activity.audioService.setAutoPlay(Audio46762.autoPlayOnStart);
	    	}
	    	
    		// Seek and list positions are only restored when the activity has asked for it.
    		if (activity.pendingListRestore) {
    			activity.updateSeekBar();
		    	activity.restoreListPosition(activity.getListView());
    		}
    	}
	    
    	activity.updateShuffleIndicator(activity.getShuffleMode());
    	activity.updateRepeatIndicator(activity.getRepeatMode());
    }
    @Override
    public final void onServiceDisconnected(ComponentName arg0) {
        // Only serviceBound is cleared; audioService keeps its old reference after a disconnect.
        activity.serviceBound = false;
    }
}
