package com.ixronia.nabil_alawadhy_mp3;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/*
 * Connection to the playback service
 *
 */
final class PlaybackServiceConnection implements ServiceConnection {
    /**
     * The activity that receives the service reference and playlist changes.
     */
    final Audio66412 owner;

    PlaybackServiceConnection(Audio66412 o) {
        this.owner = o;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // Called when we have a connection to the service.
        // We have been given a Binder, which we use to get a direct reference to
        // the service so we can interact with it directly.
        ServiceBinder binder = (ServiceBinder)service;
        // The cast works only when the service runs in the same process, so the binder is a
        // ServiceBinder.
        owner.audioService = (AudioService)binder.getService();

        // The flag is set before the UI refresh calls, which may read it.
        owner.serviceConnected = true;
        
        owner.updateSeekBar();
        
        // Update state according to current state of the playback service
        PlaybackState state = owner.audioService.getState();
        // Only the paused state needs extra UI work here.
        if (state == PlaybackState.Paused) {
        	owner.playbackTimer.startBlinking();
        }

        if ((owner.playlist != null) && (owner.audioService != null)) {
            Playlist currentPlaylist = owner.audioService.getPlaylist();
            // If the service has a null or empty playlist, it takes the activity's list, and the
            // saved position is applied after syncState.
            if ((currentPlaylist == null) || (currentPlaylist.size() == 0)) {
                // Service has no playlist yet or it is empty, hand it the activity's playlist
                owner.audioService.setPlaylist(owner.playlist);
                owner.audioService.refreshPlaylist();
                owner.audioService.setAutoPlay(Audio66412.autoPlayOnStart);
            } else {
                // If the service already holds this list as another instance, the service's
                // instance wins and the adapter is pointed at it.
                if (owner.playlist.isSamePlaylist(currentPlaylist)) {
                    // Take over the playlist of the service
                    owner.playlist = currentPlaylist;

                    owner.audioService.refreshPlaylist();
                    owner.audioService.setAutoPlay(Audio66412.autoPlayOnStart);

                    PlaylistAdapter adapter = (PlaylistAdapter)owner.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(currentPlaylist);
                    }
                }
            }
            // Scroll positions are restored only when needsInitialScroll is set, and only while a
            // playlist exists.
            if (owner.needsInitialScroll) {
            	owner.refreshList(owner.getListView());
            }
        }
        // This is called after every connect, whether or not a playlist exists.
        owner.updateShuffleIndicator(owner.getShuffleMode());
        owner.updateRepeatIndicator(owner.getRepeatMode());
    }

    /**
     * Only the flag is cleared; audioService keeps its old reference.
     */
    @Override
    public final void onServiceDisconnected(ComponentName className) {
    	// This is called when the connection with the service has been
        // unexpectedly disconnected.
	    owner.serviceConnected = false;
    }
}
