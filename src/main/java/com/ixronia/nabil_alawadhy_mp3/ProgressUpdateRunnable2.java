package com.ixronia.nabil_alawadhy_mp3;

/**
 * Pulls the current playback position from {@link AudioService} and updates the seek bar
 * and the current-position TextView; schedules the seek updater again after a second while
 * playback is active.
 */
final class ProgressUpdateRunnable2 implements Runnable {
	final Audio46762 activity;
	ProgressUpdateRunnable2(Audio46762 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		if (activity.audioService != null) {
			if (activity.seekBar != null) {
			    final int currentPos = activity.audioService.getPosition();
			    
			    // -1 means there is no position; the bar is set to -1 and the label shows "0:00".
			    if (currentPos != -1) {
			        activity.seekBar.setProgress(currentPos);
			        activity.setCurrentTime(TimeFormatter.format(currentPos));
			            
			    } else {
			        activity.seekBar.setProgress(currentPos);
			        activity.setCurrentTime("0:00");
			    }
			    
			    // Reschedule only while playback is active so idle progress updates remain stopped.
	    	    if (activity.audioService.isPlaying()) {
	    	        // The updater reposts itself once per second and stops for good once playback
	    	        // is not playing; something else must post it again.
	    	        activity.seekBar.postDelayed(activity.progressTick, 1000L);
	    	    }
			}
		}
	}
}
