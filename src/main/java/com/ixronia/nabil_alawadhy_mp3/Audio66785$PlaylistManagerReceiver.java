/*
 * Applies the playlist manager's results to Audio66785. A loaded or expanded playlist, taken from
 * the manager's static current playlist, replaces the activity's playlist and takes the stored
 * repeat and shuffle modes. It is then merged into the audio service and redrawn. A failed load
 * starts an expansion, and an expansion error stops the refresh spinner.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio66785$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio66785 activity;

    // Constructor.
    //
    public Audio66785$PlaylistManagerReceiver(Audio66785 activity) {
        this.activity = activity;
    }

    // Handle intents that the PlaylistManager broadcasts to this activity.
    //
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.ixronia.nabil_alawadhy_mp3.Audio66785.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // playlistStopped ends true only when the service is bound and holds either no
            // playlist or one isSamePlaylist() matches. A null service or a different playlist
            // makes it false, so it also guards the audioService dereference below.
            boolean playlistStopped = true;
            if (activity.audioService == null
                    || activity.audioService.getPlaylist() != null
                    && !activity.audioService.getPlaylist().isSamePlaylist(
                            activity.playlist)) {
                playlistStopped = false;
            }
            // The modes are read from preferences before the swap, so the stored user choice
            // overrides what the loaded playlist carried.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder shuffleMode = activity.getShuffleMode();
            Playlist savedPlaylist = Audio66785_PlaylistManager.getCurrentPlaylist();
            if (savedPlaylist != null) {
                activity.playlist = savedPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(shuffleMode);
                // Merging before updateList puts the current index copied from the service in
                // place before the rows are drawn.
                activity.mergeServicePlaylist(activity.playlist);
                activity.updateList(activity.getListView());
                activity
                        .updateShuffleIndicator(activity.getShuffleMode());
                activity
                        .updateRepeatIndicator(activity.getRepeatMode());
                // Only the load path saves here; the expand path relies on the
                // SAVE_AFTER_EXPANDING extra that expandPlaylist sends.
                activity.savePlaylist();
                if (playlistStopped) {
                    activity.audioService
                            .setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }
                activity.updateSeekBar();
                // A reload while the service is paused on this playlist restarts the blinker, the
                // same cue the Paused broadcast gives.
                if (activity.audioService != null
                        && activity.isPlaybackActive()) {
                    PlaybackState state = activity.audioService
                            .getState();
                    if (state == PlaybackState.Paused) {
                        if (activity.progressAnimator != null) {
                            activity.progressAnimator.startBlinking();
                        }
                    }
                }
            }
        } else if ("com.ixronia.nabil_alawadhy_mp3.Audio66785.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // With nothing loaded, the playlist is rebuilt from the resource arrays through the
            // manager.
            activity.expandPlaylist();
        } else if ("com.ixronia.nabil_alawadhy_mp3.Audio66785.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            boolean playlistStopped = true;
            if (activity.audioService == null
                    || activity.audioService.getPlaylist() != null
                    && !activity.audioService.getPlaylist().isSamePlaylist(
                            activity.playlist)) {
                playlistStopped = false;
            }
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder shuffleMode = activity.getShuffleMode();
            Playlist savedPlaylist = Audio66785_PlaylistManager.getCurrentPlaylist();
            if (savedPlaylist != null) {
                activity.playlist = savedPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(shuffleMode);
                activity.mergeServicePlaylist(activity.playlist);
                activity.updateList(activity.getListView());
                activity
                        .updateShuffleIndicator(activity.getShuffleMode());
                activity
                        .updateRepeatIndicator(activity.getRepeatMode());
                if (playlistStopped) {
                    activity.audioService
                            .setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }
            }
            // Runs whether or not a playlist was available, ending the spinner that expandPlaylist
            // started.
            activity.hideRefreshProgress();
        } else if ("com.ixronia.nabil_alawadhy_mp3.Audio66785.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action)) {
        } else if ("com.ixronia.nabil_alawadhy_mp3.Audio66785.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusName = intent
                    .getStringExtra("com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.STATUS");
            if (statusName != null) {
                // STATUS must name a PlaylistStatus constant or valueOf throws; only
                // ERROR_EXPANDING changes the UI.
                PlaylistStatus status = PlaylistStatus
                        .valueOf(statusName);
                switch (status) {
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
