package com.ixronia.nabil_alawadhy_mp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives playlist manager broadcasts. New playlists are taken from the manager's static slot,
 * not from the intent.
 */
public class Audio46762$PlaylistManagerReceiver extends BroadcastReceiver {

	final Audio46762 activity;

	public Audio46762$PlaylistManagerReceiver(Audio46762 activity) {
		this.activity = activity;
	}

	/**
	 * Receives messages from playlist manager service. 
	 * Identifies success/fail message and does the appropriate processing.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.ixronia.nabil_alawadhy_mp3.Audio46762.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			boolean playlistIsPlaying = true;
			// The flag is read before the playlist is replaced. It is false when no service is
			// bound or the service holds another playlist; a service with no playlist counts as
			// playing.
			if (activity.audioService == null || activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
				playlistIsPlaying = false;
			}

			// Save shuffle and repeat mode
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playOrder = activity.getShuffleMode();

			// Set the new playlist
			Playlist newPlaylist = Audio46762_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;

				// Reset shuffle and repeat mode
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);

				// Set the audio service playlist
				activity.updateServicePlaylist(activity.playlist);

				// Restore list position
				activity.restoreListPosition(activity.getListView());

				// Update shuffle and repeat mode
				activity.updateShuffleIndicator(activity.getShuffleMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());

				// Save playlist in case shuffle or repeat mode changed 
				activity.savePlaylist();

				if (playlistIsPlaying) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}

				// Update seekbar
				activity.updateSeekBar();

				if (activity.audioService != null && activity.isPlaybackOfPlaylist()) {
					if (activity.audioService.getState() == PlaybackState.Paused) {
						if (activity.autoHider != null) {
							activity.autoHider.startBlinking();
						}
					}
				}
			}
		} else if ("com.ixronia.nabil_alawadhy_mp3.Audio46762.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// When no saved playlist can be loaded, it is rebuilt by expanding it.
			activity.expandPlaylist();
		} else if ("com.ixronia.nabil_alawadhy_mp3.Audio46762.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean playlistIsPlaying = true;
			if (activity.audioService == null || activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
				playlistIsPlaying = false;
			}

			// Save shuffle and repeat mode
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playOrder = activity.getShuffleMode();

			// Set the new playlist
			Playlist newPlaylist = Audio46762_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;

				// Reset shuffle and repeat mode
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);

				// Set the audio service playlist
				activity.updateServicePlaylist(activity.playlist);

				// Restore list position
				activity.restoreListPosition(activity.getListView());

				// Update shuffle and repeat mode
				activity.updateShuffleIndicator(activity.getShuffleMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());

				if (playlistIsPlaying) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}
			}

			// Hide refresh button progress indicator
			activity.hideRefreshProgress();
		} else if ("com.ixronia.nabil_alawadhy_mp3.Audio46762.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		} else if ("com.ixronia.nabil_alawadhy_mp3.Audio46762.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusStr = intent.getStringExtra("com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.STATUS");
			if (statusStr != null) {
				// valueOf throws on an unknown status name. Only an expand error changes the UI.
				PlaylistStatus status = PlaylistStatus.valueOf(statusStr);
				switch (status) {
				case ERROR_EXPANDING:
					activity.hideRefreshProgress();
					break;
				default:
					break;
				}
			}
		}
	} // void onReceive(Context context, Intent intent)

}
