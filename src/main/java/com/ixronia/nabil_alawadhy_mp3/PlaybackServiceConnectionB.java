package com.ixronia.nabil_alawadhy_mp3;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/*
 * Connection to the playback service
 *
 */
final class PlaybackServiceConnectionB implements ServiceConnection {
	/**
	 * Connects Audio66773 to the playback service and reconciles the two playlists.
	 */
	final Audio66773 owner;

	PlaybackServiceConnectionB(Audio66773 o) {
		this.owner = o;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder service) {
		// Called when we have a connection to the service.
		// We have been given a Binder, which we use to get a direct reference to
		// the service so we can interact with it directly.
		ServiceBinder binder = (ServiceBinder) service;
		// This depends on an in-process ServiceBinder.
		owner.audioService = (AudioService) binder.getService();

		// The flag is set before the UI refresh calls run.
		owner.serviceBound = true;

		owner.updateSeekBar();

		// Update state according to current state of the playback service
		PlaybackState state = owner.audioService.getState();
		if (state == PlaybackState.Paused) {
			owner.progressUpdater.startBlinking();
		}

		if ((owner.playlist != null) && (owner.audioService != null)) {
			Playlist currentPlaylist = owner.audioService.getPlaylist();
			// If the service has a null or empty playlist, it takes the activity's list; the
			// auto-play flag is set after refreshPlaylist.
			if ((currentPlaylist == null) || (currentPlaylist.size() == 0)) {
				// Service has no playlist yet or it is empty, hand it the activity's playlist
				owner.audioService.setPlaylist(owner.playlist);
				owner.audioService.refreshPlaylist();
				owner.audioService.setAutoPlay(Audio66773.autoPlayOnStart);
			} else {
				// If the service holds this list as another instance, the service's instance wins
				// and the adapter follows it.
				if (owner.playlist.isSamePlaylist(currentPlaylist)) {
					// Take over the playlist of the service
					owner.playlist = currentPlaylist;

					owner.audioService.refreshPlaylist();
					owner.audioService.setAutoPlay(Audio66773.autoPlayOnStart);

					PlaylistAdapter adapter = (PlaylistAdapter) owner.getListAdapter();
					if (adapter != null) {
						adapter.setPlaylist(currentPlaylist);
					}
				}
			}
			// Scroll positions are restored only when pendingScroll is set.
			if (owner.pendingScroll) {
				owner.updateListView(owner.getListView());
			}
		}
		owner.updateShuffleIndicator(owner.getPlaylistMode());
		owner.updateRepeatIndicator(owner.getRepeatMode());
	}

	/**
	 * Only serviceBound is cleared; the service reference stays.
	 */
	@Override
	public final void onServiceDisconnected(ComponentName className) {
		// This is called when the connection with the service has been
		// unexpectedly disconnected.
		owner.serviceBound = false;
	}
}
