/*
 * Passes the audio service's broadcasts on to the activity's controls, and acts only while the
 * activity's playlist is the one the service holds. State changes set the play and pause buttons,
 * the seek bar, the time text and the blinking, and then redraw the list. Position, now-playing
 * text and error broadcasts update the seek bar, the time and the title. It reads and writes the
 * activity's package-visible fields directly, and the activity registers it in onStart and
 * unregisters it in onStop.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio66788$AudioServiceReceiver extends BroadcastReceiver {

	final Audio66788 activity;

	public Audio66788$AudioServiceReceiver(Audio66788 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Broadcasts that arrive while the service is unbound, or while it holds a different
		// playlist, are dropped.
		if (activity.isPlayingPlaylist()) {
			if ("com.ixronia.nabil_alawadhy_mp3.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.ixronia.nabil_alawadhy_mp3.extra.STATE");
				intent.getIntExtra("com.ixronia.nabil_alawadhy_mp3.extra.PLAYER_TYPE", 0);
				// The state extra holds a PlaybackState constant name.
				switch(PlaybackState.valueOf(state)) {
					// Preparing resets the bar and the time to zero and shows the pause button;
					// the title comes from the service when it is bound.
					case Preparing:
				         if (activity.audioService != null)
				        	 activity.setTrackTitle(activity.audioService.getNowPlayingText());
	                     activity.updatePlayPauseButtons(true);
	                     if (activity.progressUpdater != null && activity.currentTimeView != null) {
	                    	 activity.progressUpdater.stopBlinking();
	                    	 activity.currentTimeView.setVisibility(View.VISIBLE);
	                     }
		                 if (activity.seekBar != null)
		                 	 activity.seekBar.setProgress(0);
		                 activity.setCurrentTimeText("0:00");
	                     break;
					case Playing:
						// updateSeekBar reads the duration and position again and starts the
						// periodic progress updates.
						activity.updateSeekBar();
	                    activity.updatePlayPauseButtons(true);
	                    if (activity.progressUpdater != null && activity.currentTimeView != null) {
	                   	 activity.progressUpdater.stopBlinking();
	                   	 activity.currentTimeView.setVisibility(View.VISIBLE);
	                    }
						break;
					case Paused:
                        // Paused shows the play button and makes the current time blink.
                        activity.updatePlayPauseButtons(false);
	                    if (activity.progressUpdater != null)
	                   	 activity.progressUpdater.startBlinking();
						break;
					case Stopped:
                        // onStop clears the seek bar field, so it is looked up again here before
                        // it is reset.
                        if (activity.seekBar == null)
                        	activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                        if (activity.seekBar != null)
                            activity.seekBar.setProgress(0);
        	            activity.setCurrentTimeText("0:00");
                        activity.updatePlayPauseButtons(false);
	                    if (activity.progressUpdater != null && activity.currentTimeView != null) {
	                   	    activity.progressUpdater.stopBlinking();
	                   	    activity.currentTimeView.setVisibility(View.VISIBLE);
	                    }
		                // The title is cleared unless it already shows the no_track text.
		                if (activity.statusText != null 
	                		        && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                		            activity.setTrackTitle("");
		                }
	                    break;
					default:
						break;
				}
	            // The rows are redrawn after each state change.
	            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
	            if (adapter != null)
	            	adapter.notifyDataSetChanged();
			}
			else if ("com.ixronia.nabil_alawadhy_mp3.broadcast.POSITION_CHANGED".equals(action)) {
				// The position uses the same units as the seek bar maximum, which updateSeekBar
				// sets from the duration.
				if (activity.seekBar != null) {
					int position = intent.getIntExtra("com.ixronia.nabil_alawadhy_mp3.extra.SEEK_POSITION", 0);
	    			activity.seekBar.setProgress(position);
	                activity.setCurrentTimeText(TimeFormatter.format(position));
				}
			}
			else if ("com.ixronia.nabil_alawadhy_mp3.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlaying = intent.getStringExtra("com.ixronia.nabil_alawadhy_mp3.extra.NOW_PLAYING_TEXT");
				// A missing or empty text becomes the no_track string.
				if (nowPlaying == null || nowPlaying.length() == 0) {
					nowPlaying = activity.getString(R.string.no_track);
				}
				else if (activity.audioService != null) {
					// While the service is stopped, a non-empty text blanks the title unless the
					// title already shows no_track. For example, a stopped service with the title
					// "Listening to Song" and the incoming text "Song" ends with an empty title.
					PlaybackState serviceState = activity.audioService.getState();
					if (serviceState == PlaybackState.Stopped) {
						//The title is set from the state changes, so clear it here.
						if (activity.statusText != null 
								&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
							nowPlaying = "";
						}
					}
				}
				activity.setTrackTitle(nowPlaying);
			}
			else if ("com.ixronia.nabil_alawadhy_mp3.broadcast.TRACK_CHANGED".equals(action)) {
			}
			else if ("com.ixronia.nabil_alawadhy_mp3.broadcast.ERROR".equals(action)) {
				String error = intent.getStringExtra("com.ixronia.nabil_alawadhy_mp3.extra.ERROR_MESSAGE");
				// A missing message leaves the title unchanged.
				if (error != null) {
					activity.setTrackTitle(error);
				}
			}
	    }
	}

}
