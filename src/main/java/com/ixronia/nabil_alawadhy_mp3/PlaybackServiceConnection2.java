/*
 * Binds the activity to the playback service and syncs their state. On connect it stores the
 * service, refreshes the UI and, when a local playlist exists, either adopts the service's
 * non-empty playlist or pushes the local one to an empty service, reloading and setting the
 * position in both cases. A pending initial selection is restored afterwards, and
 * finishServiceBinding ends the sequence.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection2 implements ServiceConnection {

	final Audio66778 activity;

	PlaybackServiceConnection2(final Audio66778 activity) {
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		activity.audioService = ((ServiceBinder<AudioService>) service).getService();
		activity.serviceConnected = true;
		activity.onServiceBound();
		activity.refreshPlaybackUi();

		if (activity.audioService.getState() == PlaybackState.Paused) {
			activity.resumePlaybackView();
		}

		if (activity.playlist != null && activity.audioService != null) {
			// Sync client state with service state:
			// service keeps the real playlist and playback position.
			final Playlist servicePl = activity.audioService.getPlaylist();
			if (servicePl != null && servicePl.size() != 0) {
				// The service copy is adopted only when isDifferent reports a difference;
				// otherwise the local playlist and adapter stay as they are.
				if (activity.playlist.isDifferent(servicePl)) {
					activity.playlist = servicePl;
					activity.audioService.reload();
					// The position sent to the service is read from the activity after the reload.
					activity.audioService.setPosition(activity.getCurrentPosition());
					activity.getCurrentPosition();

					final PlaylistAdapter pa = (PlaylistAdapter) activity.getListAdapter();
					if (pa != null) {
						pa.setPlaylist(servicePl);
					}
				}
			} else {
				// Service is empty — push local playlist to it.
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.reload();
				activity.audioService.setPosition(activity.getCurrentPosition());
			}
			activity.getCurrentPosition();
			// List state is restored before the playlist selection.
			if (activity.initialSelectionPending) {
				activity.restoreListState();
				activity.restorePlaylistSelection();
			}
		}

		// Runs even when there is no local playlist.
		activity.finishServiceBinding();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// Only the flag is cleared; the audioService reference is kept.
		activity.serviceConnected = false;
	}

}
