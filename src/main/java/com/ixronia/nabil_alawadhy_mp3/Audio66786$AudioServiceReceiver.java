/*
 * Mirrors the playback service's broadcasts onto the owning Audio66786: play and pause buttons,
 * seek bar, elapsed time, the blinking timer and the track title. Every broadcast is dropped
 * unless the activity shows the playlist the service is playing. It reads and writes the
 * activity's package-private fields directly, and those views may be null, so each one is checked
 * before use. The activity registers it in onStart and unregisters it in onStop.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio66786$AudioServiceReceiver extends BroadcastReceiver
{

	final Audio66786 activity;

	public Audio66786$AudioServiceReceiver(Audio66786 a)
	{
		super();
		activity = a;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		// Playback of another activity's playlist must not touch this screen, so nothing runs when
		// isPlayingCurrentPlaylist is false.
		if (activity.isPlayingCurrentPlaylist())
		{
			if ("com.ixronia.nabil_alawadhy_mp3.broadcast.STATE_CHANGED".equals(action))
			{

				String state = intent
						.getStringExtra("com.ixronia.nabil_alawadhy_mp3.extra.STATE");
				intent.getIntExtra(
						"com.ixronia.nabil_alawadhy_mp3.extra.PLAYER_TYPE",
						0);
				// valueOf throws when the STATE extra is missing or names no PlaybackState, so the
				// service must send a valid name.
				PlaybackState playbackState = PlaybackState.valueOf(state);
				switch (playbackState)
				{
				// A new track is starting: the title comes from the service, and the time and bar
				// reset to zero.
				case Preparing:
					if (activity.audioService != null)
					{
						activity.setTrackTitle(activity.audioService
								.getNowPlayingText());
					}
					activity.updatePlayPauseButtons(true);
					if (activity.progressIndicator != null)
					{
						if (activity.currentTimeView != null)
						{
							activity.progressIndicator.stopBlinking();
							activity.currentTimeView
									.setVisibility(View.VISIBLE);
						}
					}
					activity.setCurrentTimeText("0:00");
					if (activity.seekBar != null)
					{
						activity.seekBar.setProgress(0);
					}
					break;
				case Playing:
					activity.updateSeekBar();
					activity.updatePlayPauseButtons(true);
					if (activity.progressIndicator != null)
					{
						if (activity.currentTimeView != null)
						{
							activity.progressIndicator.stopBlinking();
							activity.currentTimeView
									.setVisibility(View.VISIBLE);
						}
					}
					break;
				// Pause makes the time blink; Preparing, Playing and Stopped stop the blinking and
				// show the time again.
				case Paused:
					activity.updatePlayPauseButtons(false);
					if (activity.progressIndicator != null)
					{
						activity.progressIndicator.startBlinking();
					}
					break;
				case Stopped:
					// The bar is looked up again here because onStop clears the cached field.
					if (activity.seekBar == null)
						activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
					if (activity.seekBar != null)
						activity.seekBar.setProgress(0);
					activity.setCurrentTimeText("0:00");
					activity.updatePlayPauseButtons(false);
					if (activity.progressIndicator != null)
					{
						if (activity.currentTimeView != null)
						{
							activity.progressIndicator.stopBlinking();
							activity.currentTimeView
									.setVisibility(View.VISIBLE);
						}
					}
					// On stop the title is blanked unless it was never set or already shows
					// no_track.
					if (activity.statusText == null
							|| activity.statusText
									.equals(activity
											.getString(R.string.no_track)))
					{
					    //Do nothing
					}
					else
					{
						activity.setTrackTitle("");
					}
					break;
				default:
					break;
				}
				// The list rows are redrawn after any state change.
				BaseAdapter adapter = (BaseAdapter) activity
						.getListAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
			else if ("com.ixronia.nabil_alawadhy_mp3.broadcast.POSITION_CHANGED".equals(action))
			{
				// Position updates are skipped while no seek bar is cached, and the time text is
				// skipped with them.
				if (activity.seekBar != null)
				{
					int seekPos = intent.getIntExtra(
							"com.ixronia.nabil_alawadhy_mp3.extra.SEEK_POSITION", 0);
					if (activity.seekBar != null)
					{
						activity.seekBar.setProgress(seekPos);
					}
					activity.setCurrentTimeText(TimeFormatter
							.format(seekPos));
				}
			}
			else if ("com.ixronia.nabil_alawadhy_mp3.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				String desc = intent
						.getStringExtra("com.ixronia.nabil_alawadhy_mp3.extra.NOW_PLAYING_TEXT");
				// Empty text becomes no_track. While the service is stopped, non-empty text is
				// replaced by an empty title if a real title is showing.
				if (desc == null || desc.length() == 0)
				{
					desc = activity.getString(R.string.no_track);
				}
				else if (activity.audioService != null)
				{
					if (activity.audioService.getState() == PlaybackState.Stopped)
					{
						if (activity.statusText != null
								&& !activity.statusText.equals(activity
										.getString(R.string.no_track)))
						{
							desc = "";
						}
					}
				}
				activity.setTrackTitle(desc);
			}
			else if ("com.ixronia.nabil_alawadhy_mp3.broadcast.TRACK_CHANGED".equals(action))
			{
			}
			else if ("com.ixronia.nabil_alawadhy_mp3.broadcast.ERROR".equals(action))
			{
				String error = intent
						.getStringExtra("com.ixronia.nabil_alawadhy_mp3.extra.ERROR_MESSAGE");
				// A null message leaves the title unchanged.
				if (error != null)
					activity.setTrackTitle(error);
			}
		}
	}
}
