/*
 * Handles a failed track info load for Audio66782: closes dialog 3, ends the request, clears the
 * task, fills the dialog with only the item's title and description, shows dialog 2 and records an
 * error event.
 */
package com.ixronia.nabil_alawadhy_mp3;

final class TrackInfoErrorTask implements Runnable {
	
	final Audio66782 audio;
	final AudioItem item;
	
	
	TrackInfoErrorTask(Audio66782 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
		return;	
	} // End Constructor
	
	
	@Override
	public final void run() {
		audio.removeDialog(3);
		audio.endTrackInfoRequest();
		audio.infoTask = null;
		
		audio.trackInfoTitle = item.getTitle();
		// Blanked so values from an earlier track do not appear.
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.getDescription();
		audio.applyTrackInfo();
		audio.showingTrackInfo = true;
		
		audio.showDialog(2);
		
		Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
		return;
	} // End run method
	
} // End class TrackInfoErrorTask
