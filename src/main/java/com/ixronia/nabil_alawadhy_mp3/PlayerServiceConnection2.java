package com.ixronia.nabil_alawadhy_mp3;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * ServiceConnection for the {@link AudioService}. On connect it synchronizes the activity's
 * playlist with the playlist of the service and updates the playback UI.
 */
final class PlayerServiceConnection2 implements ServiceConnection {
	final Audio66790 activity;
	PlayerServiceConnection2(Audio66790 activity) {
		this.activity = activity;
	}

    @Override
    public final void onServiceConnected(ComponentName className, IBinder serviceBinder) {
        // The binder must be a ServiceBinder whose service is an AudioService, or this cast
        // throws.
        activity.audioService = (AudioService) ((ServiceBinder) serviceBinder).getService();
    	activity.bound = true;
    	activity.initPlayback();
    	
    	Audio66790.syncPlaybackUi();
    	if (activity.audioService.getState() == PlaybackState.Paused) {
    		Audio66790.resumeFromPause(activity);
    	}
    	if (activity.playlist != null && activity.audioService != null) {
    		final Playlist servicePlaylist = activity.audioService.getPlaylist();
	    	// An empty or missing service playlist is replaced by the activity's list; a non-empty
	    	// one is adopted only when its content matches.
	    	if (servicePlaylist != null && servicePlaylist.size() != 0) {
	    		// Adopt the service's playlist when it matches the activity's playlist
    			if (activity.playlist.hasSameContent(servicePlaylist)) {
	    			// The activity keeps the service's instance, so later identity checks such as
	    			// isSameAs match the running playlist.
	    			activity.playlist = servicePlaylist;
		    		activity.audioService.preparePlaylist();
		    		activity.audioService.applySavedState(Audio66790.getSavedState());
		    		Audio66790.getSavedState();
	    			final PlaylistAdapter playlistAdapter = (PlaylistAdapter)activity.getListAdapter();
	    			if (playlistAdapter != null) {
	    				playlistAdapter.setPlaylist(servicePlaylist);
	    			}
	    		}
	    	} else {
	    		// The service had nothing to play, so it takes the activity's playlist and the
	    		// saved state is restored onto it.
	    		activity.audioService.setPlaylist(activity.playlist);
	    		activity.audioService.preparePlaylist();
	    		activity.audioService.applySavedState(Audio66790.getSavedState());
	    	}
	    	Audio66790.getSavedState();
	    	
    		// Seek and list positions are only restored when the activity has asked for it.
    		if (activity.needsPlaylistSync) {
    			Audio66790.restoreSeekState(activity);
		    	Audio66790.restoreListState(activity);
    		}
    	}
	    
    	Audio66790.updateAfterBind(activity);
    }
    @Override
    public final void onServiceDisconnected(ComponentName arg0) {
        // Only bound is cleared; audioService keeps its old reference after a disconnect.
        activity.bound = false;
    }
}
