/*
 * Binds the activity held in audio to the playback service. On connect it stores the service,
 * marks it bound, refreshes the controls and shows the paused state if the service is paused. It
 * then reconciles the playlists: an empty service gets the activity's playlist, and a matching one
 * replaces the activity's own. Any pending playlist action runs once, then the floating player
 * status is set. On disconnect only the bound flag is cleared.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection2 implements ServiceConnection {
	
	final Audio66783 audio;
	
	
	AudioServiceConnection2(Audio66783 audio) {
		this.audio = audio;
	} // End Constructor
	
	
	@Override
	public final void onServiceConnected(final ComponentName name, final IBinder serviceBinder) {
		// The binder must be a ServiceBinder holding an AudioService, or this cast throws
		// ClassCastException.
		audio.audioService = (AudioService)((ServiceBinder)serviceBinder).getService();
		audio.audioServiceBound = true;
		audio.updateControls();
		Audio66783.logStatus();
		
		if (audio.audioService.getState() == PlaybackState.Paused) {
			audio.showPausedState();
		}
		
		if ((audio.playlist != null) && (audio.audioService != null)) {
			final Playlist playlist = audio.audioService.getPlaylist();
			
			// Hand our playlist to the service, or adopt the one it already plays
			if ((playlist == null) || (playlist.size() == 0)) {
				audio.audioService.setPlaylist(audio.playlist);
				audio.audioService.notifyPlaylistChanged();
				audio.audioService.setActivityName(Audio66783.getActivityName());
				
			} else if (audio.playlist.matches(playlist)) {
				audio.playlist = playlist;
				audio.audioService.notifyPlaylistChanged();
				audio.audioService.setActivityName(Audio66783.getActivityName());
				Audio66783.getActivityName();
				final PlaylistAdapter adapter = (PlaylistAdapter)audio.getListAdapter();
				if (adapter != null) { adapter.setPlaylist(playlist); }
			}
			
			Audio66783.getActivityName();
			
			// Runs only after the playlist hand-off above, and the flag is reset afterwards so a
			// later reconnect does not repeat the action.
			if (audio.pendingPlaylistAction) {
				audio.runPendingAction();
				audio.resetPendingAction();
			}
			
		}
		
		audio.setFloatingPlayerStatus();
		return;
	} // End onServiceConnected method
	
	
	@Override
	public final void onServiceDisconnected(final ComponentName name) {
		audio.audioServiceBound = false;
		return;
	} // End onServiceDisconnected method
	
} // End class AudioServiceConnection2
