package com.ixronia.nabil_alawadhy_mp3;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * The same bind-and-reconcile logic, applied to Audio66780.
 */
final class AltPlaybackServiceConnection implements ServiceConnection {

	final Audio66780 activity;

	AltPlaybackServiceConnection(final Audio66780 activity) {
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		// The binder must be a ServiceBinder of AudioService, or the cast fails.
		activity.audioService = ((ServiceBinder<AudioService>) service).getService();
		activity.serviceConnected = true;
		activity.updateSeekBar();

		// A paused service restores the paused view.
		if (activity.audioService.getState() == PlaybackState.Paused) {
			activity.stopProgressTimer();
		}

		if (activity.playlist != null && activity.audioService != null) {
			// Sync client state with service state:
			// service keeps the real playlist and playback position.
			final Playlist servicePl = activity.audioService.getPlaylist();
			if (servicePl != null && servicePl.size() != 0) {
				// When the service has a non-empty list of this album, the service copy wins and
				// the adapter follows it.
				if (activity.playlist.isSamePlaylist(servicePl)) {
					activity.playlist = servicePl;
					activity.audioService.refreshPlaylist();
					activity.audioService.setAutoPlay(Audio66780.autoPlayOnStart);

					final PlaylistAdapter pa = (PlaylistAdapter) activity.getListAdapter();
					if (pa != null) {
						pa.setPlaylist(servicePl);
					}
				}
			} else {
				// Service is empty — push local playlist to it.
				activity.audioService.setPlaylist(activity.playlist);
				// The reload comes before setAutoPlay so the flag lands in the pushed list.
				activity.audioService.refreshPlaylist();
				activity.audioService.setAutoPlay(Audio66780.autoPlayOnStart);
			}
			// The saved state is restored only while the first selection is still pending.
			if (activity.initialSelectionPending) {
				activity.updateList(activity.getListView());
			}
		}

		activity.refreshIndicators();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		activity.serviceConnected = false;
	}

}
