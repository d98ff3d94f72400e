package com.ixronia.nabil_alawadhy_mp3;

/**
 * Fallback when metadata cannot be read: shows the info dialog with only the title and
 * description.
 */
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
		// Same teardown as the success path, so the progress dialog never lingers.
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
	
} // End class TrackInfoErrorTask
