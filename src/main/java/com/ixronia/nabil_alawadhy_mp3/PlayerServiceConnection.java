/*
 * Wires the activity to the playback service when it binds. On connect it stores the service,
 * refreshes the seek bar and starts the blinking progress when playback is paused. It then
 * reconciles playlists: a missing or empty service playlist receives the activity's, while a
 * matching one replaces the activity's and the adapter's, so both share one object. Finally it
 * updates the shuffle and repeat indicators; on disconnect only the connected flag is cleared.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection
implements ServiceConnection {
    final Audio66785 activity;

    PlayerServiceConnection(Audio66785 audio66785) {
        this.activity = audio66785;
    }

    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        this.activity.audioService = (AudioService)((ServiceBinder)iBinder).getService();
        this.activity.serviceConnected = true;
        this.activity.updateSeekBar();
        Audio66785.logStatus();
        PlaybackState playbackState = this.activity.audioService.getState();
        if (playbackState == PlaybackState.Paused) {
            this.activity.progressAnimator.startBlinking();
        }
        // When the service already holds a different non-empty playlist, neither branch runs and
        // each side keeps its own.
        if (this.activity.playlist != null && this.activity.audioService != null) {
            Playlist playlist = this.activity.audioService.getPlaylist();
            if (playlist == null || playlist.size() == 0) {
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.refreshPlaylist();
                this.activity.audioService.setAutoPlay(Audio66785.autoPlayOnStart);
            } else if (this.activity.playlist.isSamePlaylist(playlist)) {
                this.activity.playlist = playlist;
                this.activity.audioService.refreshPlaylist();
                this.activity.audioService.setAutoPlay(Audio66785.autoPlayOnStart);
                PlaylistAdapter playlistAdapter = (PlaylistAdapter)this.activity.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(playlist);
                }
            }
            // A pending sync starts the first track, then clears the flag so a later reconnect
            // does not start it again.
            if (this.activity.pendingPlaylistSync) {
                this.activity.playTrack(0);
                this.activity.pendingPlaylistSync = false;
            }
        }
        this.activity.updateShuffleIndicator(this.activity.getShuffleMode());
        this.activity.updateRepeatIndicator(this.activity.getRepeatMode());
    }

    public final void onServiceDisconnected(ComponentName componentName) {
        this.activity.serviceConnected = false;
    }
}
