package com.ixronia.nabil_alawadhy_mp3;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the player service and syncs its playlist with this screen's.
 */
final class PlayerServiceConnection
implements ServiceConnection {
    final Audio66785 activity;

    PlayerServiceConnection(Audio66785 audio66785) {
        this.activity = audio66785;
    }

    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        this.activity.audioService = (AudioService)((ServiceBinder)iBinder).getService();
        // The flag is set before any playlist work so the code that follows sees the service as
        // connected.
        this.activity.serviceConnected = true;
        this.activity.updateSeekBar();
        Audio66785.access$3900();
        PlaybackState playbackState = this.activity.audioService.getState();
        if (playbackState == PlaybackState.Paused) {
            Audio66785.access$6400(this.activity);
        }
        if (this.activity.playlist != null && this.activity.audioService != null) {
            Playlist playlist = this.activity.audioService.getPlaylist();
            // A player with no playlist takes this screen's playlist.
            if (playlist == null || playlist.size() == 0) {
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.refresh();
                this.activity.audioService.setPlayOrder(Audio66785.access$4600());
            } else if (this.activity.playlist.isEquivalent(playlist)) {
                this.activity.playlist = playlist;
                this.activity.audioService.refresh();
                this.activity.audioService.setPlayOrder(Audio66785.access$4600());
                Audio66785.access$4600();
                PlaylistAdapter playlistAdapter = (PlaylistAdapter)this.activity.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(playlist);
                }
            }
            Audio66785.access$4600();
            // Pending playlist work queued before binding runs once the service is available.
            if (this.activity.pendingPlaylistSync) {
                Audio66785.access$7200(this.activity);
                Audio66785.access$7300(this.activity);
            }
        }
        Audio66785.access$6700(this.activity);
    }

    public final void onServiceDisconnected(ComponentName componentName) {
        this.activity.serviceConnected = false;
    }
}
