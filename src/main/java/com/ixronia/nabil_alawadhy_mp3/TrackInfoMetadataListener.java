package com.ixronia.nabil_alawadhy_mp3;

/**
 * Fills the track info fields from fetched metadata and opens the info dialog.
 */
final class TrackInfoMetadataListener implements MetadataCallback2 {
	
	final Audio66782 audio;
	final AudioItem item;
	
	
	TrackInfoMetadataListener(Audio66782 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
		return;	
	} // End Constructor
	
	
	@Override
	public final void onMetadataLoaded(TrackMetadata meta) {
		// Closes the progress dialog before the info dialog is shown.
		audio.removeDialog(3);
		audio.endTrackInfoRequest();
		audio.trackInfoTitle = item.getTitle();
		
		// A null result still opens the dialog, with the artist, album and year left blank.
		if (meta != null) {
			audio.trackInfoArtist = meta.getArtist();
			audio.trackInfoAlbum = meta.getAlbum();
			audio.trackInfoYear = meta.getYear();
		} else {
			audio.trackInfoArtist = "";
			audio.trackInfoAlbum = "";
			audio.trackInfoYear = "";
		}
		
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.getDescription();
		audio.applyTrackInfo();
		audio.showingTrackInfo = true;
		// Clearing the task lets a cancel of the info dialog find nothing left to cancel.
		audio.infoTask = null;
		audio.showDialog(2);
		
		Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
		return;
	} // End onMetadataLoaded method
	
} // End class TrackInfoMetadataListener
