/*
 * Handles the playlist manager's broadcasts for the owning Audio66786. A loaded or expanded
 * playlist replaces the activity's playlist, takes the stored repeat and shuffle modes, is
 * reconciled with the service, and refreshes the list and the indicators. A failed load starts an
 * expansion instead. A save result is ignored, and in an error broadcast only the ERROR_EXPANDING
 * status has an effect.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

public class Audio66786$PlaylistManagerReceiver extends BroadcastReceiver
{

	final Audio66786 activity;

	public Audio66786$PlaylistManagerReceiver(Audio66786 a)
	{
		super();
		activity = a;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if ("com.ixronia.nabil_alawadhy_mp3.Audio66786.PlaylistManager.broadcast.PLAYLIST_LOADED"
				.equals(action))
		{
			// repeatQueue becomes true when the service has no playlist or already plays this one,
			// so the new copy must be handed over. It can only be true when audioService is
			// non-null, which makes the later calls on it valid.
			boolean repeatQueue = false;
			if (activity.audioService != null)
			{
				if (activity.audioService.getPlaylist() == null
						|| activity.audioService.getPlaylist().isSamePlaylist(
								activity.playlist))
				{
					repeatQueue = true;
				}
			}
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playlistMode = activity.getShuffleMode();
			// The manager passes the playlist through a static slot, not through the Intent; a
			// null slot leaves everything unchanged.
			Playlist playlist = Audio66786_PlaylistManager
					.getCurrentPlaylist();
			if (playlist != null)
			{
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playlistMode);
				activity.applyPlaylist(activity.playlist);
				ListView listView = activity.getListView();
				activity.updateList(listView);
				activity.updateShuffleIndicator(activity
						.getShuffleMode());
				activity.updateRepeatIndicator(activity
						.getRepeatMode());
				// Only the loaded branch saves here; the expanded branch below does not call
				// savePlaylist.
				activity.savePlaylist();

				if (repeatQueue)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}
				activity.updateSeekBar();
				if (activity.audioService != null)
				{
					if (activity.isPlayingCurrentPlaylist())
					{
						// A paused track on this playlist starts the time blinking again.
						if (activity.audioService.getState() == PlaybackState.Paused)
						{
							if (activity.progressIndicator != null)
								activity.progressIndicator.startBlinking();
						}
					}
				}
			}
		} else if ("com.ixronia.nabil_alawadhy_mp3.Audio66786.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			activity.expandPlaylist();
		} else if ("com.ixronia.nabil_alawadhy_mp3.Audio66786.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			boolean repeatQueue = false;
			if (activity.audioService != null) {
				if (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
					repeatQueue = true;
				}
			}
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playlistMode = activity.getShuffleMode();
			Playlist playlist = Audio66786_PlaylistManager.getCurrentPlaylist();

			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playlistMode);
				activity.applyPlaylist(activity.playlist);
				ListView listView = activity.getListView();
				activity.updateList(listView);
				activity.updateShuffleIndicator(activity.getShuffleMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());
				if (repeatQueue) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}
			}
			// The refresh spinner is hidden even when no playlist came back.
			activity.hideRefreshProgress();
		} else if (!"com.ixronia.nabil_alawadhy_mp3.Audio66786.PlaylistManager.broadcast.PLAYLIST_SAVED"
				.equals(action))
		{
			if ("com.ixronia.nabil_alawadhy_mp3.Audio66786.PlaylistManager.broadcast.ERROR"
					.equals(action))
			{
				String status = intent
						.getStringExtra("com.ixronia.nabil_alawadhy_mp3.PlaylistManager.extra.STATUS");

				if (status != null) {
					// valueOf throws if the status names no PlaylistStatus; only ERROR_EXPANDING
					// hides the spinner.
					PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
					switch (playlistStatus) {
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
}
