/*
 * On binding to the audio service it stores the service, refreshes the playback UI and starts
 * blinking the progress display if playback is paused. It then reconciles playlists: an empty
 * service adopts the player's playlist, while an equal one replaces the player's and adapter's
 * copy. Shuffle and repeat indicators are redrawn from the player afterwards. Disconnecting only
 * clears serviceConnected and leaves audioService set.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio66782PlaybackConnection implements ServiceConnection {

    final Audio66782 player;

    Audio66782PlaybackConnection(final Audio66782 player) {
        this.player = player;
    }

    @Override
    public void onServiceConnected(final ComponentName name,
            final IBinder service) {
        player.audioService = (AudioService)
                ((ServiceBinder) service).getService();
        player.serviceConnected = true;
        player.refreshPlaybackUi();
        if (player.audioService.getState() == PlaybackState.Paused) {
            player.progressTimer.startBlinking();
        }
        if (player.playlist != null && player.audioService != null) {
            Playlist servicePlaylist = player.audioService.getPlaylist();
            // Example: a newly started service with a null or empty playlist receives the player's
            // playlist. The auto-play flag comes from the static autoPlayOnStart.
            if (servicePlaylist == null ||
                    servicePlaylist.size() == 0) {
                player.audioService.setPlaylist(player.playlist);
                player.audioService.refreshPlaylist();
                player.audioService.setAutoPlay(Audio66782.autoPlayOnStart);
            } else if (player.playlist.isSamePlaylist(
                    servicePlaylist)) {
                // The player and its adapter now hold the service's instance instead of their own
                // equal copy. A different non-empty service playlist leaves everything unchanged.
                player.playlist = servicePlaylist;
                player.audioService.refreshPlaylist();
                player.audioService.setAutoPlay(Audio66782.autoPlayOnStart);
                PlaylistAdapter adapter = (PlaylistAdapter)
                        player.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            // When pendingSync is set, the list adapter is refreshed now that the service and
            // playlist are in place.
            if (player.pendingSync) {
                player.refreshListAdapter(player.getListView());
            }
        }
        player.updateShuffleIndicator(player.getPlayOrder());
        player.updateRepeatIndicator(player.getRepeatMode());
        return;
    }

    @Override
    public void onServiceDisconnected(final ComponentName name) {
        player.serviceConnected = false;
        return;
    }

}
