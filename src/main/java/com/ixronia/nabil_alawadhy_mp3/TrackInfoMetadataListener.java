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
	public final void onMetadataReceived(TrackMetadata meta) {
		// Closes the progress dialog before the info dialog is shown.
		audio.removeDialog(3);
		audio.endTrackInfoRequest();
		audio.infoTitle = item.getTitle();
		
		// A null result still opens the dialog, with the artist, album and genre left blank.
		if (meta != null) {
			audio.infoArtist = meta.getArtist();
			audio.infoAlbum = meta.getAlbum();
			audio.infoGenre = meta.getGenre();
		} else {
			audio.infoArtist = "";
			audio.infoAlbum = "";
			audio.infoGenre = "";
		}
		
		audio.infoStreamStatus = "";
		audio.infoDescription = item.getDescription();
		audio.applyTrackInfo();
		audio.infoDialogShowing = true;
		// Clearing the task lets a cancel of the info dialog find nothing left to cancel.
		audio.trackInfoTask = null;
		audio.showDialog(2);
		
		Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
		return;
	} // End onMetadataReceived method
	
} // End class TrackInfoMetadataListener
