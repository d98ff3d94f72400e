package com.ixronia.nabil_alawadhy_mp3;

/**
 * Fallback when metadata fails: shows the info dialog with only title and description.
 */
final class TrackInfoErrorTaskB implements Runnable {
	
	final Audio66783 audio;
	final AudioItem item;
	
	
	TrackInfoErrorTaskB(Audio66783 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
		return;	
	} // End Constructor
	
	
	@Override
	public final void run() {
		// Same teardown as the success path, so no progress dialog lingers.
		audio.removeDialog(3);
		audio.endTrackInfoRequest();
		audio.trackInfoTask = null;
		
		audio.infoTitle = item.getTitle();
		audio.infoArtist = "";
		audio.infoAlbum = "";
		audio.infoGenre = "";
		audio.infoStreamStatus = "";
		audio.infoDescription = item.getDescription();
		audio.applyTrackInfo();
		audio.infoDialogShowing = true;
		
		audio.showDialog(2);
		
		Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
		return;
	} // End run method
	
} // End class TrackInfoErrorTaskB
