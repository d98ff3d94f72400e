/*
 * Relays AudioService broadcasts into the activity's playback controls. Every broadcast is ignored
 * unless the activity shows the playlist the service holds, as isPlayingPlaylist decides. State
 * changes drive the seek bar, the play/pause buttons, the blinking time indicator and the title,
 * and then redraw the list rows. Position broadcasts move the seek bar and the time text, while
 * now-playing and error broadcasts set the title. All of this goes through the activity's
 * package-level fields and static helpers.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Broadcast receiver to respond to AudioService intents.
 */
public class Audio66792$AudioServiceReceiver extends BroadcastReceiver
{
   /**
    * Activity whose views and service reference every branch reads; set once by the constructor.
    */
   final Audio66792 activity;



   /**
    * @param activity
    */
   public Audio66792$AudioServiceReceiver(final Audio66792 activity)
   {
      this.activity = activity;
   }



   @Override
   public void onReceive(final Context context, final Intent intent)
   {
      String action = intent.getAction();
      // Broadcasts for another playlist are dropped, so a service playing something else does not
      // move this screen's seek bar or title.
      if (activity.isPlayingPlaylist())
      {
         if ("com.ixronia.nabil_alawadhy_mp3.broadcast.STATE_CHANGED".equals(action))
         {
            final String newStateText = intent
                  .getStringExtra("com.ixronia.nabil_alawadhy_mp3.extra.STATE");
            intent.getIntExtra("com.ixronia.nabil_alawadhy_mp3.extra.PLAYER_TYPE", 0);
            // valueOf throws if the STATE extra is null or names no PlaybackState constant.
            switch (PlaybackState.valueOf(newStateText))
            {
               case Playing:
                  activity.updateSeekBar();
                  activity.updatePlayPauseButtons(true);
                  // Playing ends the paused blink and shows the time text steadily.
                  Audio66792.stopProgressTimer(activity);
                  break;
               // A new track is being prepared, so its title comes from the service and the
               // position display starts again at zero.
               case Preparing:
                  if (activity.audioService != null)
                     activity.setTrackTitle(activity.audioService.getNowPlayingText());
                  activity.updatePlayPauseButtons(true);
                  Audio66792.stopProgressTimer(activity);
                  if (activity.seekBar != null)
                     activity.seekBar.setProgress(0);
                  activity.setCurrentTimeText("0:00");
                  break;
               case Stopped:
                  // On stop the seek bar returns to zero and the title is cleared, except when it
                  // already shows the no-track text, which is kept.
                  Audio66792.resetSeekBar(activity);
                  activity.updatePlayPauseButtons(false);
                  Audio66792.stopProgressTimer(activity);
                  if ((activity.statusText != null)
                        && !activity.statusText.equals(activity.getString(R.string.no_track)))
                     activity.setTrackTitle("");
                  break;
               case Paused:
                  activity.updatePlayPauseButtons(false);
                  // Paused starts blinking the time indicator; the Playing, Preparing and Stopped
                  // branches stop it.
                  Audio66792.startProgressTimer(activity);
                  break;
               default:
                  break;
            }
            // Rows are redrawn after every state change so the adapter reflects the new playback
            // state.
            final BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null)
               adapter.notifyDataSetChanged();
         }
         else if ("com.ixronia.nabil_alawadhy_mp3.broadcast.POSITION_CHANGED".equals(action))
         {
            if (activity.seekBar != null)
            {
               // SEEK_POSITION defaults to 0 when absent; the same value feeds the seek bar and,
               // through TimeFormatter, the current time text.
               final int seekPosition = intent
                     .getIntExtra("com.ixronia.nabil_alawadhy_mp3.extra.SEEK_POSITION", 0);
               activity.seekBar.setProgress(seekPosition);
               activity.setCurrentTimeText(TimeFormatter.format(seekPosition));
            }
         }
         else if ("com.ixronia.nabil_alawadhy_mp3.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
         {
            String nowPlayingText = intent.getStringExtra("com.ixronia.nabil_alawadhy_mp3.extra.NOW_PLAYING_TEXT");
            // A missing or empty text shows the no-track string. A non-empty text becomes an empty
            // title when the service is already stopped and the title is not the no-track text.
            if ((nowPlayingText == null) || (nowPlayingText.length() == 0))
               nowPlayingText = activity.getString(R.string.no_track);
            else if ((activity.audioService != null)
                  && (activity.audioService.getState() == PlaybackState.Stopped)
                  && (activity.statusText != null)
                  && !activity.statusText.equals(activity.getString(R.string.no_track)))
               // can be sent on stop
               nowPlayingText = "";
            activity.setTrackTitle(nowPlayingText);
         }
         else if (!"com.ixronia.nabil_alawadhy_mp3.broadcast.TRACK_CHANGED".equals(action)
               && "com.ixronia.nabil_alawadhy_mp3.broadcast.ERROR".equals(action))
         {
            final String errorMessage = intent
                  .getStringExtra("com.ixronia.nabil_alawadhy_mp3.extra.ERROR_MESSAGE");
            // A null message leaves the current title in place.
            if (errorMessage != null)
               activity.setTrackTitle(errorMessage);
         }
      }
   }
}
