/*
 * Relays the audio service's broadcasts into this screen's controls. A broadcast is handled only
 * when the service holds the same playlist as the screen, as judged by
 * isServicePlayingThisPlaylist. State changes reset or refresh the seek bar, time label, play and
 * pause buttons and the blinking timer, and then redraw the list. Position broadcasts move the
 * seek bar, now-playing text sets the title, and error messages replace the title. The receiver
 * reads and writes the activity's package-visible fields directly, so it depends on a live
 * activity instance.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio66412$AudioServiceReceiver extends BroadcastReceiver
{
  /**
   * Set once in the constructor; every branch dereferences it, so the receiver must be built with
   * a non-null activity.
   */
  final Audio66412 activity;

  public Audio66412$AudioServiceReceiver(Audio66412 paramAudio66412)
  {
    this.activity = paramAudio66412;
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    // Broadcasts about another playlist are dropped, so this screen never shows progress from a
    // queue it does not own.
    if (this.activity.isServicePlayingThisPlaylist())
    {
      if ("com.ixronia.nabil_alawadhy_mp3.broadcast.STATE_CHANGED".equals(action))
      {
        String stateName = intent.getStringExtra("com.ixronia.nabil_alawadhy_mp3.extra.STATE");
        // The player type extra is read and discarded; it has no effect on the switch below.
        intent.getIntExtra("com.ixronia.nabil_alawadhy_mp3.extra.PLAYER_TYPE", 0);
        // valueOf throws IllegalArgumentException for a name outside PlaybackState, and
        // NullPointerException when the extra is missing, so senders must include a valid state
        // name.
        switch (PlaybackState.valueOf(stateName))
        {
        case Preparing:
          if (this.activity.audioService != null) {
            this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
          }
          this.activity.updatePlayPauseButtons(true);
          // Stops the paused-state blink and forces the time label visible, because the blink may
          // have left it hidden.
          if (this.activity.playbackTimer != null && this.activity.timeCurrentView != null) {
            this.activity.playbackTimer.stopBlinking();
            this.activity.timeCurrentView.setVisibility(View.VISIBLE);
          }
          if (this.activity.seekBar != null) {
            this.activity.seekBar.setProgress(0);
          }
          this.activity.setCurrentTime("0:00");
          break;
        case Stopped:
          // onStop nulls the seek bar field, so it is looked up again here before being reset.
          if (this.activity.seekBar == null) {
            this.activity.seekBar = (SeekBar) this.activity.findViewById(R.id.seekbar);
          }
          if (this.activity.seekBar != null) {
            this.activity.seekBar.setProgress(0);
          }
          this.activity.setCurrentTime("0:00");
          this.activity.updatePlayPauseButtons(false);
          if (this.activity.playbackTimer != null && this.activity.timeCurrentView != null) {
            this.activity.playbackTimer.stopBlinking();
            this.activity.timeCurrentView.setVisibility(View.VISIBLE);
          }
          // The title is blanked unless it already shows the no-track text; statusText mirrors
          // whatever setTrackTitle last wrote.
          if (this.activity.statusText != null
              && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
            this.activity.setTrackTitle("");
          }
          break;
        case Playing:
          this.activity.updateSeekBar();
          this.activity.updatePlayPauseButtons(true);
          if (this.activity.playbackTimer != null && this.activity.timeCurrentView != null) {
            this.activity.playbackTimer.stopBlinking();
            this.activity.timeCurrentView.setVisibility(View.VISIBLE);
          }
          break;
        case Paused:
          this.activity.updatePlayPauseButtons(false);
          if (this.activity.playbackTimer != null) {
            this.activity.playbackTimer.startBlinking();
          }
          break;
        default:
          break;
        }
        // The rows are redrawn after every state change so the list reflects the new playback
        // state.
        BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      } else if ("com.ixronia.nabil_alawadhy_mp3.broadcast.POSITION_CHANGED".equals(action)) {
        if (this.activity.seekBar != null) {
          // One integer drives both the bar and, through TimeFormatter, the time label, on the
          // same scale that updateSeekBar sets as the bar maximum from getDuration.
          int i = intent.getIntExtra("com.ixronia.nabil_alawadhy_mp3.extra.SEEK_POSITION", 0);
          this.activity.seekBar.setProgress(i);
          this.activity.setCurrentTime(TimeFormatter.format(i));
        }
      }
      else if ("com.ixronia.nabil_alawadhy_mp3.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
      {
        String nowPlaying = intent.getStringExtra("com.ixronia.nabil_alawadhy_mp3.extra.NOW_PLAYING_TEXT");
        // Non-empty text is shown unless the service is stopped and the title is not the no-track
        // text, in which case the title is blanked to match the Stopped branch. Null or empty text
        // becomes the no-track string.
        if (nowPlaying != null && nowPlaying.length() != 0) {
          if (this.activity.audioService != null && this.activity.audioService.getState() == PlaybackState.Stopped
              && this.activity.statusText != null
              && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
            nowPlaying = "";
          }
        } else {
          nowPlaying = this.activity.getString(R.string.no_track);
        }
        this.activity.setTrackTitle(nowPlaying);
      }
      else if (!"com.ixronia.nabil_alawadhy_mp3.broadcast.TRACK_CHANGED".equals(action)
          && "com.ixronia.nabil_alawadhy_mp3.broadcast.ERROR".equals(action))
      {
        // Only ERROR broadcasts reach this point; TRACK_CHANGED matches neither test and is
        // ignored. A null message leaves the title unchanged.
        String errorMessage = intent.getStringExtra("com.ixronia.nabil_alawadhy_mp3.extra.ERROR_MESSAGE");
        if (errorMessage != null)
          this.activity.setTrackTitle(errorMessage);
      }
    }
  }
}
