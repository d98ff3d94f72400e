/*
 * Turns audio service broadcasts into updates of the owning Audio66782 activity's title,
 * play/pause buttons, seek bar, time text and list. A broadcast is ignored unless the service is
 * playing the activity's own playlist, so playback of another list never disturbs this screen.
 * State changes also make the list adapter redraw its rows. Position, title-text and error
 * broadcasts touch only the controls.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/*
 * Handles broadcasts from the audio service.
 */
public class Audio66782$AudioServiceReceiver extends BroadcastReceiver 
{
	/**
	 * The receiver writes straight into this activity's package-visible fields and helpers. It is
	 * registered in the activity's onStart and unregistered in its onStop.
	 */
	final Audio66782 activity;
	
	public Audio66782$AudioServiceReceiver(Audio66782 origin) 
	{
		activity = origin;
	}
	
	@Override 
	public void onReceive(Context context, Intent intent) 
	{
		String action = intent.getAction();
		// isPlayingPlaylist is false when either the service or the activity's playlist is null,
		// so the audioService uses below always have a service.
		if (activity.isPlayingPlaylist())
		{
			if ("com.ixronia.nabil_alawadhy_mp3.broadcast.STATE_CHANGED".equals(action))
			{
			    String playbackState = intent.getStringExtra("com.ixronia.nabil_alawadhy_mp3.extra.STATE");
				intent.getIntExtra("com.ixronia.nabil_alawadhy_mp3.extra.PLAYER_TYPE", 0);
			
				// The STATE extra must hold the name of a PlaybackState constant, because
				// Enum.valueOf throws for a missing or unknown name. A state with no case here
				// still reaches the adapter refresh.
				switch (PlaybackState.valueOf(playbackState))
				{
					case Preparing:
					{
					    if (activity.audioService != null)
					    {
					        activity.setTrackTitle(activity.audioService.getNowPlayingText());
					    }
					    
					    activity.updatePlayPauseButtons(true);

	    				// Blinking from an earlier pause is stopped and the time view is forced
	    				// visible. This happens only once setCurrentTime or refreshPlaybackUi has
	    				// found that view.
	    				if (activity.progressTimer != null)
    					{
    				        if (activity.currentTimeView != null)
    				        {
    				        	activity.progressTimer.stopBlinking();
    					        activity.currentTimeView.setVisibility(View.VISIBLE);
    				        }
    					}
    					
					    if (activity.seekBar != null)
					    {
					        activity.seekBar.setProgress(0);
					    }
   						activity.setCurrentTime("0:00");
   					
						break;
					}
					case Playing:
					{
						activity.refreshPlaybackUi();
						
						activity.updatePlayPauseButtons(true);

   						if (activity.progressTimer != null)
   						{
   							//-- Update progress
   						
   				        	if (activity.currentTimeView != null)
   				        	{
   				        		activity.progressTimer.stopBlinking();
   					        	activity.currentTimeView.setVisibility(View.VISIBLE);
   				        	}
   						}
   					
						break;
					}
					case Paused:
					{
					    activity.updatePlayPauseButtons(false);
   					
   						if (activity.progressTimer != null)
   						{
							activity.progressTimer.startBlinking();
   						}
   					
   						break;
					}
					case Stopped:
   					{
					    // onStop sets seekBar to null, so it is looked up again here before the
					    // reset.
					    if (activity.seekBar == null)
						{
						    activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
						}
					    if (activity.seekBar != null)
					    {
					        activity.seekBar.setProgress(0);
					    }
   						activity.setCurrentTime("0:00");
   					
   						activity.updatePlayPauseButtons(false);
   					
   						if (activity.progressTimer != null)
   						{
   							//-- Stop progress blinking
   						
   				        	if (activity.currentTimeView != null)
   				        	{
   				        		activity.progressTimer.stopBlinking();
   					        	activity.currentTimeView.setVisibility(View.VISIBLE);
   				        	}
   						}
   					
   						// On stop the title is blanked unless it already shows the no_track text,
   						// which is kept. A null statusText leaves the title alone.
   						if ((activity.statusText != null) && !activity.statusText.equals(activity.getString(R.string.no_track)))
   						{
   						    activity.setTrackTitle("");
   						}
   					
   						break;
   					}
				}
				
				BaseAdapter listAdapter = (BaseAdapter) activity.getListAdapter();
				if (listAdapter != null)
				{
				    listAdapter.notifyDataSetChanged();
				}
    		}
			else if ("com.ixronia.nabil_alawadhy_mp3.broadcast.POSITION_CHANGED".equals(action))
			{
			    // Position broadcasts are dropped while the bar is null, as between onStop and the
			    // next refreshPlaybackUi. A missing SEEK_POSITION extra counts as 0.
			    if (activity.seekBar != null)
			    {
					//-- Display current progress
					int seekPosition = intent.getIntExtra("com.ixronia.nabil_alawadhy_mp3.extra.SEEK_POSITION", 0);
					
					activity.seekBar.setProgress(seekPosition);
	                activity.setCurrentTime(TimeFormatter.format(seekPosition));
			    }
			}
			else if ("com.ixronia.nabil_alawadhy_mp3.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
			    String nowPlayingText = intent.getStringExtra("com.ixronia.nabil_alawadhy_mp3.extra.NOW_PLAYING_TEXT");
			    // Example: a missing or empty text shows no_track. A real text that arrives while
			    // the service is stopped becomes an empty title, unless the current title is the
			    // no_track text. In every other case the text is shown as sent.
			    if (nowPlayingText == null || nowPlayingText.length() == 0)
			    {
			        nowPlayingText = activity.getString(R.string.no_track);
			    }
			    else if (
			        (activity.audioService != null) && 
			        (activity.audioService.getState() == PlaybackState.Stopped)
			    )
			    {
				    if ((activity.statusText != null) && !activity.statusText.equals(activity.getString(R.string.no_track)))
					{
			        		nowPlayingText = "";
					}
			    }
			    
			    activity.setTrackTitle(nowPlayingText);
			}
			else if ("com.ixronia.nabil_alawadhy_mp3.broadcast.TRACK_CHANGED".equals(action))
			{
			}
			else if ("com.ixronia.nabil_alawadhy_mp3.broadcast.ERROR".equals(action))
			{
			    String errorMessage = intent.getStringExtra("com.ixronia.nabil_alawadhy_mp3.extra.ERROR_MESSAGE");
			    if (errorMessage != null)
			    {
			        activity.setTrackTitle(errorMessage);
			    }
			}
		}
	}
}
