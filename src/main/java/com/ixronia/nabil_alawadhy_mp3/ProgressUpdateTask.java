/*
 * Copies the service's playback position into the seek bar and time text, and reposts
 * audio.progressRunnable every 1000 ms while playing; once playback stops the loop ends.
 */
package com.ixronia.nabil_alawadhy_mp3;

final class ProgressUpdateTask implements Runnable {
	
	final Audio66773 audio;
	
	
	ProgressUpdateTask(Audio66773 audio) {
		this.audio = audio;
		return;	
	} // End Constructor
	
	
	@Override
	public final void run() {
		int position;
		
		if (audio.audioService != null) {
			if (audio.seekBar != null) {
				position = audio.audioService.getPosition();
				
				// A position of -1 still goes to the seek bar, but the text shows 0:00 rather than
				// a formatted -1.
				if (position != -1) {
					audio.seekBar.setProgress(position);
					audio.setCurrentTime(TimeFormatter.format(position));
				} else {
					audio.seekBar.setProgress(position);
					audio.setCurrentTime("0:00");
				}
				
				// Keep updating once a second while playing
				if (audio.audioService.isPlaying()) {
					audio.seekBar.postDelayed(audio.progressRunnable, 1000);
				}
			}
		}
		return;	
	} // End run method
	
} // End class ProgressUpdateTask
