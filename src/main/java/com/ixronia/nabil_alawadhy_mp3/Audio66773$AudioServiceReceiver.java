/*
 * Turns the audio service's playback broadcasts into updates of the activity's play and pause
 * buttons, seek bar, time labels and track title, by reading and writing the activity's
 * package-visible fields directly. A broadcast is acted on only when the service is playing the
 * activity's own playlist, so progress from another list never reaches this screen. A state change
 * arrives as a PlaybackState name in a string extra and picks one branch of a switch. After every
 * state change the list adapter is told to redraw, so rows follow the service.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Receives broadcast intents from the audio service. This class controls the state of
 * the Play/Pause buttons, the seek bar and the track title label.
 */
public class Audio66773$AudioServiceReceiver extends BroadcastReceiver {

        /**
         * Set once at construction and used on every broadcast; the activity registers this
         * receiver in onStart and unregisters it in onStop, so these view fields are only read
         * while the activity is started.
         */
        final Audio66773 activity;

        public Audio66773$AudioServiceReceiver(Audio66773 activity) {
                this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Evaluated once per broadcast, before the action is looked at; when the service
                // holds a different playlist, or there is no service or playlist, every action
                // below is dropped.
                boolean isCurrentPlaylist = activity.isPlayingCurrentPlaylist();
                if (isCurrentPlaylist) {
                        if ("com.ixronia.nabil_alawadhy_mp3.broadcast.STATE_CHANGED".equals(action)) {
                                String extraState = intent.getStringExtra("com.ixronia.nabil_alawadhy_mp3.extra.STATE");
                                intent.getIntExtra("com.ixronia.nabil_alawadhy_mp3.extra.PLAYER_TYPE", 0);
                                // The STATE extra must hold the exact name of a PlaybackState
                                // constant; Enum.valueOf throws for any other text and for a
                                // missing extra.
                                PlaybackState state = PlaybackState.valueOf(extraState);
                                switch (state) {
                                        // A new track is loading: the title is refreshed from the
                                        // service, the controls show the playing layout, the
                                        // blinking elapsed-time label is stopped and made visible,
                                        // and the seek bar and clock go back to zero.
                                        case Preparing:
                                                if (activity.audioService != null) {
                                                        activity.setTrackTitle(activity.audioService.getNowPlayingText());
                                                }
                                                activity.updatePlayPauseButtons(true);
                                                if (activity.progressUpdater != null && activity.timeCurrent != null) {
                                                        activity.progressUpdater.stopBlinking();
                                                        activity.timeCurrent.setVisibility(View.VISIBLE);
                                                }
                                                if (activity.seekBar != null) {
                                                        activity.seekBar.setProgress(0);
                                                }
                                                activity.setCurrentTime("0:00");
                                                break;
                                        case Stopped:
                                                // The activity sets seekBar to null in onStop and
                                                // updateSeekBar looks it up again, so it is looked
                                                // up here too before being reset.
                                                if (activity.seekBar == null) {
                                                        activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                                                }
                                                if (activity.seekBar != null) {
                                                        activity.seekBar.setProgress(0);
                                                }
                                                activity.setCurrentTime("0:00");
                                                activity.updatePlayPauseButtons(false);
                                                if (activity.progressUpdater != null && activity.timeCurrent != null) {
                                                        activity.progressUpdater.stopBlinking();
                                                        activity.timeCurrent.setVisibility(View.VISIBLE);
                                                }
                                                // statusText is the last title passed to
                                                // setTrackTitle; the title is blanked on stop unless
                                                // it already shows the no-track message, which is
                                                // left in place.
                                                if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                                                        activity.setTrackTitle("");
                                                }
                                                break;
                                        case Playing:
                                                // updateSeekBar re-reads the duration and position
                                                // from the service and, while playing, schedules the
                                                // next refresh one second later.
                                                activity.updateSeekBar();
                                                activity.updatePlayPauseButtons(true);
                                                if (activity.progressUpdater != null && activity.timeCurrent != null) {
                                                        activity.progressUpdater.stopBlinking();
                                                        activity.timeCurrent.setVisibility(View.VISIBLE);
                                                }
                                                break;
                                        // Only Paused starts the blink; every other state that
                                        // shows the time stops it and makes the label visible
                                        // again, so the label never stays hidden mid-blink.
                                        case Paused:
                                                activity.updatePlayPauseButtons(false);
                                                if (activity.progressUpdater != null) {
                                                        activity.progressUpdater.startBlinking();
                                                }
                                                break;
                                        default:
                                                break;
                                }
                                // The redraw runs for every state, including those the switch
                                // ignores, so per-row state drawn by the adapter follows the
                                // service.
                                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                                if (adapter != null) {
                                        adapter.notifyDataSetChanged();
                                }
                        } else if ("com.ixronia.nabil_alawadhy_mp3.broadcast.POSITION_CHANGED".equals(action)) {
                                if (activity.seekBar != null) {
                                        // The position is applied to the seek bar, whose maximum
                                        // updateSeekBar sets from the service's duration, and the
                                        // same value is formatted into the elapsed-time label.
                                        int position = intent.getIntExtra("com.ixronia.nabil_alawadhy_mp3.extra.SEEK_POSITION", 0);
                                        activity.seekBar.setProgress(position);
                                        activity.setCurrentTime(TimeFormatter.format(position));
                                }
                        } else if ("com.ixronia.nabil_alawadhy_mp3.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                                String trackTitle = intent.getStringExtra("com.ixronia.nabil_alawadhy_mp3.extra.NOW_PLAYING_TEXT");
                                // A missing or empty text is shown as the no-track message rather
                                // than leaving the title blank.
                                if (trackTitle == null || trackTitle.length() == 0) {
                                        trackTitle = activity.getString(R.string.no_track);
                                } else if (activity.audioService != null) {
                                        // While the service is stopped, a real title is replaced
                                        // by a blank unless the current title is the no-track
                                        // message, matching what the Stopped branch does.
                                        if (activity.audioService.getState() == PlaybackState.Stopped
                                                        && activity.statusText != null
                                                        && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                                                trackTitle = "";
                                        }
                                }
                                activity.setTrackTitle(trackTitle);
                        } else if ("com.ixronia.nabil_alawadhy_mp3.broadcast.TRACK_CHANGED".equals(action)) {
                                // Nothing to do when the track changes.
                        } else if ("com.ixronia.nabil_alawadhy_mp3.broadcast.ERROR".equals(action)) {
                                // A missing error message leaves the current title unchanged.
                                String msg = intent.getStringExtra("com.ixronia.nabil_alawadhy_mp3.extra.ERROR_MESSAGE");
                                if (msg != null) {
                                        activity.setTrackTitle(msg);
                                }
                        }
                }
        }
}
