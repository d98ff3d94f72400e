/*
 * Wires the activity to the audio service once it binds. It stores the service, updates the seek
 * bar, starts the timer blinking when paused, and reconciles playlists. If the service has no
 * playlist, the activity's one is installed. If the service already holds the same playlist, the
 * activity and its adapter adopt the service's instance. A pending selection is then played and
 * cleared, and the shuffle and repeat indicators are refreshed.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection implements ServiceConnection {
    AudioServiceConnection(Audio66775 activity) {
        this.activity = activity;
    }

    final Audio66775 activity;

    @Override
    public final void onServiceConnected(ComponentName className, IBinder binder) {
        // The binder must be a ServiceBinder wrapping an AudioService; anything else throws
        // ClassCastException here.
        this.activity.audioService = (AudioService) ((ServiceBinder) binder).getService();
        this.activity.serviceBound = true;
        this.activity.updateSeekBar();

        if (this.activity.audioService.getState() == PlaybackState.Paused) {
            this.activity.progressTimer.startBlinking();
        }

        // audioService was just assigned, so only a null playlist skips reconciliation and the
        // pending track.
        if (this.activity.playlist != null && this.activity.audioService != null) {
            Playlist playlist = this.activity.audioService.getPlaylist();
            if (playlist == null || playlist.size() == 0) {
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.refreshPlaylist();
                this.activity.audioService.setAutoPlay(Audio66775.autoPlayOnStart);

            } else {
                // A different, non-empty playlist in the service is left running, and the activity
                // keeps its own list.
                if (this.activity.playlist.isSamePlaylist(playlist)) {
                    this.activity.playlist = playlist;
                    this.activity.audioService.refreshPlaylist();
                    this.activity.audioService.setAutoPlay(Audio66775.autoPlayOnStart);
                    PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.activity.getListAdapter();
                    if (playlistAdapter != null) {
                        playlistAdapter.setPlaylist(playlist);
                    }
                }
            }

            // Runs after the playlist sync, so the pending track plays against whatever playlist
            // the service now holds.
            if (this.activity.selectionPending) {
                this.activity.playPendingTrack();
                this.activity.clearPendingTrack();
            }
        }

        this.activity.updateShuffleIndicator(this.activity.getPlayOrder());
        this.activity.updateRepeatIndicator(this.activity.getRepeatMode());
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // Only the bound flag is cleared; audioService keeps its reference.
        this.activity.serviceBound = false;
    }
}
