/*
 * Passes audio service broadcasts on to the playback controls of an Audio46760 activity. The
 * activity creates the receiver with itself in onStart, registers it for the state, position,
 * now-playing text, track and error broadcasts, and unregisters it in onStop. Each broadcast is
 * ignored unless isCurrentPlaylistPlaying reports that the service holds this activity's playlist,
 * so events for another playlist never change this screen. State changes switch the play and pause
 * buttons, reset the seek bar, start or stop the blinking time label through seekUpdater, and then
 * redraw the list. Position and text broadcasts update the seek bar, time label and title.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio46760$AudioServiceReceiver extends BroadcastReceiver {
            /**
             * Package-private activity fields such as seekBar, seekUpdater, timeCurrentView and
             * statusText are read and written directly, so this class must stay in the activity's
             * package.
             */
            final Audio46760 activity;

            public Audio46760$AudioServiceReceiver(Audio46760 activity) {
                this.activity = activity;
            }

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                // Update state only if this playlist is loaded in the
                // audio service.

                if (activity.isCurrentPlaylistPlaying()) {
	            	if ("com.ixronia.nabil_alawadhy_mp3.broadcast.STATE_CHANGED".equals(action)) {
	            		String statusText = intent.getStringExtra("com.ixronia.nabil_alawadhy_mp3.extra.STATE");
	                    intent.getIntExtra("com.ixronia.nabil_alawadhy_mp3.extra.PLAYER_TYPE", 0);

	                    // valueOf needs the STATE extra to be the exact name of a PlaybackState
	                    // constant. A missing extra throws NullPointerException and any other name
	                    // throws IllegalArgumentException.
	                    PlaybackState state = PlaybackState.valueOf(statusText);

	                    switch (state) {
	                    // While preparing, updatePlayPauseButtons(true) already shows the Pause
	                    // button, and the title is taken from the service before the controls
	                    // change.
	                    case Preparing:
	                        if (activity.audioService != null) {
	                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
	                        }

	                        activity.updatePlayPauseButtons(true);

	                        // timeCurrentView is only looked up inside setCurrentTimeText, so it
	                        // can still be null here. The label is made visible explicitly once
	                        // blinking has stopped.
	                        if (activity.seekUpdater != null && activity.timeCurrentView != null) {
			                	activity.seekUpdater.stopBlinking();
	                            activity.timeCurrentView.setVisibility(View.VISIBLE);
	                        }

	                        // Sets the seekbar to the start

	                        if (activity.seekBar != null) {
	                        	activity.seekBar.setProgress(0);
	                        }
	                        activity.setCurrentTimeText("0:00");

	                        break;

	            	    case Stopped:
	                    	// Set the seekbar to the starting position

	                        if (activity.seekBar == null) {
	                            // onStop sets seekBar to null, so this branch looks the view up
	                            // again before resetting it. The Preparing branch does not do
	                            // this.
	                            activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
	                        }

	                        if (activity.seekBar != null) {
	                        	activity.seekBar.setProgress(0);
	                        }
	                        activity.setCurrentTimeText("0:00");

	                        activity.updatePlayPauseButtons(false);

	                        if (activity.seekUpdater != null && activity.timeCurrentView != null) {
			                	activity.seekUpdater.stopBlinking();
	                            activity.timeCurrentView.setVisibility(View.VISIBLE);
	                        }

	          				// Reset the status text, unless it already shows the "no track" text.

	                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
	            	        	activity.setTrackTitle("");
	                        }
	            	    	break;

	                    case Playing:
	                        // refreshPlaybackControls reads the duration and position again and,
	                        // if the service is playing, posts the one-second progress update.
	                        activity.refreshPlaybackControls();
	                        activity.updatePlayPauseButtons(true);

	                        if (activity.seekUpdater != null && activity.timeCurrentView != null) {
			                	activity.seekUpdater.stopBlinking();
	                            activity.timeCurrentView.setVisibility(View.VISIBLE);
	                        }

	            	    	break;

	                    case Paused:
	                        activity.updatePlayPauseButtons(false);

	                    	if (activity.seekUpdater != null) {
			                	// Paused starts the time label blinking, while Preparing, Stopped
			                	// and Playing stop it.
			                	activity.seekUpdater.startBlinking();
	                    	}
	                        break;

	                    default:
	                        break;
	                    }

	                    // The adapter is redrawn after every state broadcast, including unknown
	                    // states, so the rows can reflect the new playback state. The cast relies
	                    // on the adapter that refreshListView installs.
	                    BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();

	                    if (adapter != null) {
	                        adapter.notifyDataSetChanged();
	                    }
	                } else if ("com.ixronia.nabil_alawadhy_mp3.broadcast.POSITION_CHANGED".equals(action)) {
	                    if (activity.seekBar != null) {
	                        // The position defaults to 0 when the extra is missing. It uses the
	                        // same units as the seek bar maximum, which refreshPlaybackControls
	                        // sets from audioService.getDuration().
	                        int position = intent.getIntExtra("com.ixronia.nabil_alawadhy_mp3.extra.SEEK_POSITION", 0);
	            			activity.seekBar.setProgress(position);
	            			activity.setCurrentTimeText(TimeFormatter.format(position));
	                    }
	                } else if ("com.ixronia.nabil_alawadhy_mp3.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
	                	String text = intent.getStringExtra("com.ixronia.nabil_alawadhy_mp3.extra.NOW_PLAYING_TEXT");

		                // If this a request to reset the text, set it to the default text.

		                if (text == null || text.length() == 0) {
		                	text = activity.getString(R.string.no_track);
		                } else {
		                	// While the service is stopped, incoming text is blanked unless the
		                	// title already shows the "no track" string. For example, with text
		                	// "Song", state Stopped and statusText "Song", the title becomes "".
		                	// With statusText equal to no_track, "Song" is shown.
		                	if (activity.audioService != null &&
	                				activity.audioService.getState() == PlaybackState.Stopped &&
	                				activity.statusText != null &&
	                				!activity.statusText.equals(activity.getString(R.string.no_track))) {
		                		text = "";
		                	}
		                }
		                activity.setTrackTitle(text);
		        	} else if (!"com.ixronia.nabil_alawadhy_mp3.broadcast.TRACK_CHANGED".equals(action)
		        			&& "com.ixronia.nabil_alawadhy_mp3.broadcast.ERROR".equals(action)) {
		                // The combined test matches only the ERROR action. TRACK_CHANGED is
		                // registered in onStart but reaches no branch that acts.
		                String text = intent.getStringExtra("com.ixronia.nabil_alawadhy_mp3.extra.ERROR_MESSAGE");

		                // A missing error message leaves the current title unchanged.
		                if (text != null) {
			                activity.setTrackTitle(text);
		                }
	            	}
                }
            }
        }
