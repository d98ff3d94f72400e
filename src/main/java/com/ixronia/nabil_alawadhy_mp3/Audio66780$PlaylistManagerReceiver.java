/*
 * Applies the playlist manager's results to the list activity. A loaded or expanded playlist is
 * read from the manager's static slot. It is given the activity's stored repeat mode and play
 * order, passed to applyPlaylist() and shown in the list. When the service had no playlist or was
 * on the old one, the new playlist is also handed to the service. A failed load makes the activity
 * expand the playlist from its resources, and the expand result or an expand error hides the
 * refresh spinner.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio66780$PlaylistManagerReceiver extends BroadcastReceiver {
	
	final Audio66780 activity;
	
	
	public Audio66780$PlaylistManagerReceiver(Audio66780 parent) {
		activity = parent;
	}
	
	
	/**
	 * Maps an enum name to a PlaylistStatus. A missing or unknown name gives null instead of an
	 * exception, so the error broadcast is then ignored.
	 */
	private static PlaylistStatus toPlaylistStatus(String name) {
		if (name == null) {
			return null;
		}
		try {
			return PlaylistStatus.valueOf(name);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
	
	
	@Override
	public void onReceive(Context context, Intent intent) {
		final Audio66780 localActivity = activity;
		String action = intent.getAction();
		
		if ("com.ixronia.nabil_alawadhy_mp3.Audio66780.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before activity.playlist is replaced, because the comparison must be made
			// against the playlist the activity held until now.
			boolean isServiceUsingLoadedPlaylist = 
					localActivity.audioService != null && 
					(localActivity.audioService.getPlaylist() == null || 
					localActivity.audioService.getPlaylist().isSamePlaylist(localActivity.playlist));
			RepeatMode mode = localActivity.getRepeatMode();
			PlayOrder order = localActivity.getPlaylistMode();
			Playlist newPlaylist = Audio66780_PlaylistManager.getCurrentPlaylist();
			// An empty slot leaves the current playlist and list untouched.
			if (newPlaylist != null) {
				localActivity.playlist = newPlaylist;
				localActivity.playlist.setRepeatMode(mode);
				localActivity.playlist.setPlayOrder(order);
				localActivity.applyPlaylist(localActivity.playlist);
				localActivity.updateList(localActivity.getListView());
				localActivity.refreshIndicators();
				// Only the loaded branch saves here; expansion asks the manager to save afterwards
				// through SAVE_AFTER_EXPANDING in expandPlaylist().
				localActivity.savePlaylist();
				if (isServiceUsingLoadedPlaylist) {
					localActivity.audioService.setPlaylist(localActivity.playlist);
					localActivity.audioService.refreshPlaylist();
				}
				localActivity.updateSeekBar();
				if (localActivity.audioService != null && 
					localActivity.isPlayingPlaylist()) {
					PlaybackState state = localActivity.audioService.getState();
					// updateSeekBar can restart the time display, so a paused service gets its
					// blinking back.
					if (state == PlaybackState.Paused) {
						localActivity.stopProgressTimer();
					}
				}
			}
		} else if ("com.ixronia.nabil_alawadhy_mp3.Audio66780.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// No stored playlist could be used, so the tracks are rebuilt from the resource
			// arrays.
			localActivity.expandPlaylist();
		} else if ("com.ixronia.nabil_alawadhy_mp3.Audio66780.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean isServiceUsingLoadedPlaylist = 
					localActivity.audioService != null && 
					(localActivity.audioService.getPlaylist() == null || 
					localActivity.audioService.getPlaylist().isSamePlaylist(localActivity.playlist));
			RepeatMode mode = localActivity.getRepeatMode();
			PlayOrder order = localActivity.getPlaylistMode();
			Playlist newPlaylist = Audio66780_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				localActivity.playlist = newPlaylist;
				localActivity.playlist.setRepeatMode(mode);
				localActivity.playlist.setPlayOrder(order);
				localActivity.applyPlaylist(localActivity.playlist);
				localActivity.updateList(localActivity.getListView());
				localActivity.refreshIndicators();
				if (isServiceUsingLoadedPlaylist) {
					localActivity.audioService.setPlaylist(localActivity.playlist);
					localActivity.audioService.refreshPlaylist();
				}	
			}
			// Hidden even when the slot was empty, so the spinner never stays on after an expand
			// finishes.
			localActivity.hideRefreshProgress();
		} else if ("com.ixronia.nabil_alawadhy_mp3.Audio66780.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// Nothing to do.
		} else if ("com.ixronia.nabil_alawadhy_mp3.Audio66780.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusString = intent.getStringExtra("com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.STATUS");
			PlaylistStatus errorStatus = toPlaylistStatus(statusString);
			// Only an expand error affects the screen: it stops the spinner started by
			// expandPlaylist().
			if (errorStatus != null) {
				switch (errorStatus) {
				case ERROR_EXPANDING:
					localActivity.hideRefreshProgress();
					break;
				default:
					break;
				}
			}
		}
	}
}
