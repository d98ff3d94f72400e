package com.ixronia.nabil_alawadhy_mp3;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// Service connection (audio service)
final class AudioServiceConnection5 implements ServiceConnection {
    /**
     * Binds the audio service and syncs playlist and controls with it.
     */
    final Audio66792 activity;

    AudioServiceConnection5(Audio66792 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(final ComponentName className, final IBinder binder) {
        // The binder is assumed to be a ServiceBinder; any other type throws ClassCastException.
        activity.audioService = (AudioService) ((ServiceBinder) binder).getService();
        activity.serviceBound = true;

        // Sync UI with the service
        activity.updateSeekBar();

        // Reflect a paused service in the UI
        if (activity.audioService.getState() == PlaybackState.Paused) {
            Audio66792.startProgressTimer(activity);
        }

        // Attempt to synchronize playlist state between the UI and the service
        if (activity.playlist != null && activity.audioService != null) {
            final Playlist servicePlaylist = activity.audioService.getPlaylist();
            // A null or empty service playlist is replaced by the activity's own.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                // The service has no playlist yet - hand it ours
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refreshPlaylist();
                activity.audioService.setAutoPlay(Audio66792.autoPlayOnStart);
            } else {
                // The service has a playlist - make sure the UI is in sync with it
                if (activity.playlist.isSamePlaylist(servicePlaylist)) {
                    activity.playlist = servicePlaylist;
                    activity.audioService.refreshPlaylist();
                    activity.audioService.setAutoPlay(Audio66792.autoPlayOnStart);
                    final PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
            }

            // A pending selection is restored only once both playlists are settled.
            if (activity.pendingSelectionRestore) {
                activity.bindPlaylistToList(activity.getListView());
                activity.updateSeekBar();
            }
        }
        // Runs even without a playlist, so the mode indicators always show the kept modes.
        Audio66792.updateModeIndicators(activity);
    }

    @Override
    public final void onServiceDisconnected(final ComponentName className) {
        // Only the flag is cleared; audioService keeps its last reference.
        activity.serviceBound = false;
    }
}
