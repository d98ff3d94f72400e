/*
 * Handles a failed track info load for Audio66773: closes dialog 3, clears the request state,
 * clears the task, fills the dialog with only the item's title and description, shows dialog 2 and
 * records an error event.
 */
package com.ixronia.nabil_alawadhy_mp3;

final class TrackInfoErrorTaskB implements Runnable {
	
	final Audio66773 audio;
	final AudioItem item;
	
	
	TrackInfoErrorTaskB(Audio66773 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
		return;	
	} // End Constructor
	
	
	@Override
	public final void run() {
		audio.removeDialog(3);
		audio.clearTrackInfoState();
		audio.trackInfoTask = null;
		
		audio.trackInfoTitle = item.getTitle();
		// Blanked so values from an earlier track do not appear.
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.getDescription();
		audio.prepareTrackInfoDialog();
		audio.showingTrackInfo = true;
		
		audio.showDialog(2);
		
		Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
		return;
	} // End run method
	
} // End class TrackInfoErrorTaskB
