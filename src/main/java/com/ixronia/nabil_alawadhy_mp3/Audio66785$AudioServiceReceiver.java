/*
 * Turns the audio service's broadcasts into screen updates for Audio66785. Each action reads its
 * extras and writes straight into the activity's shared fields and views: seek bar, time labels,
 * title, play/pause buttons and blinker. Nothing is applied unless isPlaybackActive() finds the
 * activity's playlist to be the one the service holds.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio66785$AudioServiceReceiver extends BroadcastReceiver {
    final Audio66785 activity;

    // Constructor.
    //
    public Audio66785$AudioServiceReceiver(Audio66785 activity) {
        this.activity = activity;
    }

    // Handle intents that the audio service broadcasts to this activity.
    //
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // isPlaybackActive() needs a bound service, a local playlist and a true isSamePlaylist().
        // Broadcasts about another playlist, or arriving before the bind, are dropped whole,
        // errors and title changes included.
        if (activity.isPlaybackActive()) {
            if ("com.ixronia.nabil_alawadhy_mp3.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent
                        .getStringExtra("com.ixronia.nabil_alawadhy_mp3.extra.STATE");
                intent.getIntExtra(
                        "com.ixronia.nabil_alawadhy_mp3.extra.PLAYER_TYPE",
                        0);
                // The STATE extra must be the exact name of a PlaybackState constant; Enum.valueOf
                // throws IllegalArgumentException for an unknown name and NullPointerException
                // when the extra is missing.
                PlaybackState state = PlaybackState.valueOf(stateName);
                switch (state) {
                // The label is forced visible after the blinker stops, so it does not keep
                // whatever visibility blinking left it in.
                case Playing:
                    activity.updateSeekBar();
                    activity.updatePlayPauseButtons(true);
                    if (activity.progressAnimator != null
                            && activity.currentTimeView != null) {
                        activity.progressAnimator.stopBlinking();
                        activity.currentTimeView.setVisibility(View.VISIBLE);
                    }
                    break;

                case Paused:
                    activity.updatePlayPauseButtons(false);
                    if (activity.progressAnimator != null) {
                        activity.progressAnimator.startBlinking();
                    }
                    break;

                // Preparing resets the display for a new track before it plays: title from the
                // service, bar at 0, label at 0:00, and the pause button shown at once.
                case Preparing:
                    if (activity.audioService != null) {
                        activity.setTrackTitle(activity.audioService
                                .getNowPlayingText());
                    }
                    activity.updatePlayPauseButtons(true);
                    if (activity.progressAnimator != null
                            && activity.currentTimeView != null) {
                        activity.progressAnimator.stopBlinking();
                        activity.currentTimeView.setVisibility(View.VISIBLE);
                    }
                    if (activity.seekBar != null) {
                        activity.seekBar.setProgress(0);
                    }
                    activity.setCurrentTimeText("0:00");
                    break;

                // The field may be null here because onStop clears it, so the bar is looked up
                // again before it is reset.
                case Stopped:
                    if (activity.seekBar == null) {
                        activity.seekBar = (SeekBar) activity
                                .findViewById(R.id.seekbar);
                    }
                    if (activity.seekBar != null) {
                        activity.seekBar.setProgress(0);
                    }
                    activity.setCurrentTimeText("0:00");
                    activity.updatePlayPauseButtons(false);
                    if (activity.progressAnimator != null
                            && activity.currentTimeView != null) {
                        activity.progressAnimator.stopBlinking();
                        activity.currentTimeView.setVisibility(View.VISIBLE);
                    }
                    // statusText holds what setTrackTitle last wrote, so a stop blanks the title
                    // unless it already shows the no_track text.
                    if (activity.statusText != null
                            && !activity.statusText
                                    .equals(activity.getString(R.string.no_track))) {
                        activity.setTrackTitle("");
                    }
                    break;

                default:
                    break;
                }
                // Every state that passes valueOf, handled by the switch or not, ends with the
                // rows being redrawn.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.ixronia.nabil_alawadhy_mp3.broadcast.POSITION_CHANGED".equals(action)) {
                SeekBar seekBar = activity.seekBar;
                if (seekBar != null) {
                    // A missing SEEK_POSITION reads as 0. The same value drives the bar and the
                    // label, so it shares units with getDuration(), which updateSeekBar uses as
                    // the bar's max.
                    int position = intent.getIntExtra(
                            "com.ixronia.nabil_alawadhy_mp3.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    activity.setCurrentTimeText(TimeFormatter
                            .format(position));
                }
            } else if ("com.ixronia.nabil_alawadhy_mp3.broadcast.NOW_PLAYING_TEXT_CHANGED"
                    .equals(action)) {
                String track = intent
                        .getStringExtra("com.ixronia.nabil_alawadhy_mp3.extra.NOW_PLAYING_TEXT");
                // Missing or empty text becomes no_track. Real text becomes an empty title while
                // the service is Stopped and the title is not no_track, as in the Stopped case;
                // "Song" arriving while stopped with title "Song" clears it.
                if (track == null || track.length() == 0) {
                    track = activity.getString(R.string.no_track);
                } else {
                    if (activity.audioService != null) {
                        PlaybackState state = activity.audioService.getState();
                        if (state == PlaybackState.Stopped
                                && activity.statusText != null
                                && !activity.statusText
                                        .equals(activity.getString(R.string.no_track))) {
                            track = "";
                        }
                    }
                }
                activity.setTrackTitle(track);
            } else if ("com.ixronia.nabil_alawadhy_mp3.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.ixronia.nabil_alawadhy_mp3.broadcast.ERROR".equals(action)) {
                // A null message leaves the title alone; otherwise the error text replaces it.
                final String errorMessage = intent
                        .getStringExtra("com.ixronia.nabil_alawadhy_mp3.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    activity.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
