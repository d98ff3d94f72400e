/*
 * Handles only user drags, and only while a service exists: the time text always follows the
 * thumb, but the service seeks only while the activity plays its playlist. Changes made from code
 * are ignored and both touch callbacks do nothing.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.widget.SeekBar;

final class SeekBarProgressListener implements SeekBar.OnSeekBarChangeListener {
	
	final Audio66782 audio;
	
	
	SeekBarProgressListener(Audio66782 audio) {
		this.audio = audio;
		return;
	} // End Constructor
	
	
	@Override
	public final void onProgressChanged(final SeekBar bar, final int position, final boolean viaUser) {
		if (viaUser) {
			if (audio.audioService != null) {
				if (audio.isPlayingPlaylist()) { audio.audioService.seekTo(position); }
				audio.setCurrentTime(TimeFormatter.format(position));
			}
		}
		return;
	} // End onProgressChanged method
	
	
	@Override
	public final void onStartTrackingTouch(final SeekBar bar) {
		return;
	} // End onStartTrackingTouch method
	
	
	@Override
	public final void onStopTrackingTouch(final SeekBar bar) {
		return;
	} // End onStopTrackingTouch method
	
} // End class SeekBarProgressListener
