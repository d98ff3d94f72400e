/*
 * Turns playback broadcasts from the audio service into updates of the activity's controls: the
 * play/pause buttons, the seek bar, the elapsed time, the blinking time display and the
 * now-playing title. Every broadcast is dropped unless the playlist the service holds is the
 * activity's playlist. A state change also makes the list adapter redraw its rows. The receiver
 * reads and writes the activity's package-private fields directly, and the activity keeps it
 * registered only from onStart to onStop.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio46762$AudioServiceReceiver extends BroadcastReceiver {

	/**
	 * The activity whose views and fields each broadcast updates.
	 */
	final Audio46762 activity;

	public Audio46762$AudioServiceReceiver(Audio46762 activity) {
		this.activity = activity;
	}

	/**
	 * Receives messages from audio service. 
	 * Identifies success/fail message and does the appropriate processing.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// Only handle broadcasts while this activity's playlist is playing.
		if (activity.isPlaybackOfPlaylist()) {
			if ("com.ixronia.nabil_alawadhy_mp3.broadcast.STATE_CHANGED".equals(action)) {
				String stateStr = intent.getStringExtra("com.ixronia.nabil_alawadhy_mp3.extra.STATE");
				int playerType = intent.getIntExtra("com.ixronia.nabil_alawadhy_mp3.extra.PLAYER_TYPE", 0);
				// Enum.valueOf throws NullPointerException if the state extra is missing and
				// IllegalArgumentException if it names no PlaybackState constant.
				PlaybackState state = PlaybackState.valueOf(stateStr);
				switch (state) {
				// A new track is loading, so the title is taken from the service, the pause button
				// is shown, blinking stops so the time stays visible, and the position resets to
				// 0:00.
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}

					activity.updatePlayPauseButtons(true);
					if (activity.autoHider != null && activity.currentTimeView != null) {
						activity.autoHider.stopBlinking();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}

					if (activity.seekBar != null) activity.seekBar.setProgress(0);
					activity.setCurrentTime("0:00");
					break;
				case Playing:
					activity.updateSeekBar();
					activity.updatePlayPauseButtons(true);
					if (activity.autoHider != null && activity.currentTimeView != null) {
						activity.autoHider.stopBlinking();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
					break;
				// While paused, the elapsed time blinks instead of staying steady.
				case Paused:
					activity.updatePlayPauseButtons(false);
					if (activity.autoHider != null) {
						activity.autoHider.startBlinking();
					}
					break;
				case Stopped:
					// onStop clears the seek bar reference, so it may need to be found again here.
					if (activity.seekBar == null) activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
					if (activity.seekBar != null) activity.seekBar.setProgress(0);
					activity.setCurrentTime("0:00");
					activity.updatePlayPauseButtons(false);
					if (activity.autoHider != null && activity.currentTimeView != null) {
						activity.autoHider.stopBlinking();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}

					// The title is blanked only when it shows something other than the no-track
					// placeholder, so the placeholder itself is left in place.
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {	
						activity.setTrackTitle(""); // Only clear status text when the track stops
					}
					break;
				default:
					break;
				}
				// Rows are redrawn so their look follows the new playback state.
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.ixronia.nabil_alawadhy_mp3.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					// The position uses the same units as the maximum that updateSeekBar takes
					// from getDuration, and TimeFormatter turns it into the elapsed-time text.
					int seekPosition = intent.getIntExtra("com.ixronia.nabil_alawadhy_mp3.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seekPosition);
					activity.setCurrentTime(TimeFormatter.format(seekPosition));
				}
			} else if ("com.ixronia.nabil_alawadhy_mp3.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {

				// Get now playing string
				String nowPlaying = intent.getStringExtra("com.ixronia.nabil_alawadhy_mp3.extra.NOW_PLAYING_TEXT");
				// Empty or missing text becomes the no-track string; non-empty text is blanked
				// when the service has stopped and the title is not already the placeholder.
				if (nowPlaying == null || nowPlaying.length() == 0) {
					nowPlaying = activity.getString(R.string.no_track);
				} else {
					if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped) {
						if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {	
							nowPlaying = ""; // Clear the text once playback has stopped
						}
					}
				}

				// Display now playing string to the user
				activity.setTrackTitle(nowPlaying);
			} else if ("com.ixronia.nabil_alawadhy_mp3.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.ixronia.nabil_alawadhy_mp3.broadcast.ERROR".equals(action)) {
				// A broadcast without a message leaves the title unchanged.
				String errorMessage = intent.getStringExtra("com.ixronia.nabil_alawadhy_mp3.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	} // void onReceive(Context context, Intent intent)

}
