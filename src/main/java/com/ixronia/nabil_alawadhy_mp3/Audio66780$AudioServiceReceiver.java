/*
 * Turns the audio service's broadcasts into updates of the list activity's player controls. Every
 * action is ignored unless isPlayingPlaylist() says the service is on this activity's playlist.
 * State changes drive the play/pause buttons, the blinking of the time and the seek bar. Position
 * changes move the seek bar and current time. Title changes and error messages go to
 * setTrackTitle(), which also records statusText for later comparisons.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio66780$AudioServiceReceiver extends BroadcastReceiver {
	
	final Audio66780 activity;
	
	
	public Audio66780$AudioServiceReceiver(Audio66780 parent) {
		activity = parent;
	}
	
	
	/**
	 * Maps an enum name to a PlaybackState. A missing or unknown name gives null instead of
	 * letting valueOf throw, so a malformed extra is skipped.
	 */
	private static PlaybackState toPlaybackState(String name) {
		if (name == null) {
			return null;
		}
		try {
			return PlaybackState.valueOf(name);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
	
	
	@Override
	public void onReceive(Context context, Intent intent) {
		final Audio66780 localActivity = activity;
		String action = intent.getAction();
		
		// Broadcasts about another playlist must not touch this screen's controls, so the whole
		// handler runs only while the service is on this activity's playlist.
		if (localActivity.isPlayingPlaylist()) {
			if ("com.ixronia.nabil_alawadhy_mp3.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra(
					"com.ixronia.nabil_alawadhy_mp3.extra.STATE");
				int playerType = intent.getIntExtra(
					"com.ixronia.nabil_alawadhy_mp3.extra.PLAYER_TYPE", 0);
				PlaybackState playbackState = toPlaybackState(state);
				if (playbackState != null) {
					switch (playbackState) {
					// A new track is being prepared, so the title is fetched from the service and
					// the bar and time are reset to zero before any position broadcast arrives.
					case Preparing:
						if (localActivity.audioService != null) {
							localActivity.setTrackTitle(localActivity.audioService.getNowPlayingText());
						}
						localActivity.updatePlayPauseButtons(true);
						localActivity.startProgressTimer();		
						if (localActivity.seekBar != null) {
							localActivity.seekBar.setProgress(0);
						}
						localActivity.setCurrentTimeText("0:00");
						break;
					case Playing:
						localActivity.updateSeekBar();
						localActivity.updatePlayPauseButtons(true);
						localActivity.startProgressTimer();		
						break;
					case Paused:
						// stopProgressTimer makes the current time blink while paused;
						// startProgressTimer in the other states stops the blinking.
						localActivity.updatePlayPauseButtons(false);
						localActivity.stopProgressTimer();		
						break;
					case Stopped:
						localActivity.resetSeekBar();
						localActivity.updatePlayPauseButtons(false);
						localActivity.startProgressTimer();
						String curText = localActivity.statusText;
						String noTrack = localActivity.getString(R.string.no_track);
						// The title is cleared only when it shows something other than the
						// no_track text, so a "no track" message stays visible after stopping.
						if (curText == null || curText.equals(noTrack)) {
							// No action
						} else {
							localActivity.setTrackTitle("");
						}
						break;
					default:
						break;
					}
				}
				// The adapter is refreshed for every state broadcast, even one with an unknown
				// state, so the rows are redrawn.
				BaseAdapter adapter = (BaseAdapter) localActivity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}	
			} else if ("com.ixronia.nabil_alawadhy_mp3.broadcast.POSITION_CHANGED".equals(action)) {
				if (localActivity.seekBar != null) {
					// The position uses the same scale as the bar's maximum, which updateSeekBar
					// takes from getDuration().
					int pos = intent.getIntExtra(
							"com.ixronia.nabil_alawadhy_mp3.extra.SEEK_POSITION", 0);
					localActivity.seekBar.setProgress(pos);
					localActivity.setCurrentTimeText(TimeFormatter.format(pos));
				}
			} else if ("com.ixronia.nabil_alawadhy_mp3.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String title = intent.getStringExtra(
						"com.ixronia.nabil_alawadhy_mp3.extra.NOW_PLAYING_TEXT");
				// An empty title becomes no_track. A non-empty one is blanked while the service is
				// stopped, unless the current title is already no_track; this matches the Stopped
				// branch above.
				if (title == null || title.length() == 0) {
					title = localActivity.getString(R.string.no_track);
				} else if (localActivity.audioService != null &&
						localActivity.audioService.getState() == PlaybackState.Stopped) {
					String curText = localActivity.statusText;
					String noTrack = localActivity.getString(R.string.no_track);
					if (curText == null || curText.equals(noTrack)) {
						// No action
					} else {
						title = "";
					}
				}
				localActivity.setTrackTitle(title);
			} else if ("com.ixronia.nabil_alawadhy_mp3.broadcast.TRACK_CHANGED".equals(action)) {
				// Nothing to do.
			} else if ("com.ixronia.nabil_alawadhy_mp3.broadcast.ERROR".equals(action)) {
				String errorMessage =
						intent.getStringExtra(
								"com.ixronia.nabil_alawadhy_mp3.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					localActivity.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
