package com.ixronia.nabil_alawadhy_mp3;

/**
 * Fills the track info fields from metadata and opens the info dialog.
 */
final class TrackInfoMetadataListenerB implements MetadataCallback2 {
	
	final Audio66783 audio;
	final AudioItem item;
	
	
	TrackInfoMetadataListenerB(Audio66783 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
		return;	
	} // End Constructor
	
	
	@Override
	public final void onMetadataReceived(TrackMetadata meta) {
		// Closes the progress dialog before the info dialog opens.
		audio.removeDialog(3);
		audio.endTrackInfoRequest();
		audio.infoTitle = item.getTitle();
		
		// A null result still shows the dialog, with artist, album and genre blank.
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
		// Cleared so a cancel of the info dialog finds no task left.
		audio.trackInfoTask = null;
		audio.showDialog(2);
		
		Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
		return;
	} // End onMetadataReceived method
	
} // End class TrackInfoMetadataListenerB
