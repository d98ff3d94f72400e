/*
 * Fills the Audio66773 track info dialog once metadata for item arrives. It closes dialog 3 and
 * clears the request state, and takes title and description from the item and artist, album and
 * year from the metadata. It blanks shoutcast, prepares and flags the dialog, clears the task,
 * shows dialog 2 and records a metadata event.
 */
package com.ixronia.nabil_alawadhy_mp3;

final class TrackInfoMetadataListenerB implements MetadataCallback2 {
	
	final Audio66773 audio;
	final AudioItem item;
	
	
	TrackInfoMetadataListenerB(Audio66773 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
		return;	
	} // End Constructor
	
	
	@Override
	public final void onMetadataLoaded(TrackMetadata meta) {
		audio.removeDialog(3);
		audio.clearTrackInfoState();
		audio.trackInfoTitle = item.getTitle();
		
		// A null result still shows the dialog, with artist, album and year blank.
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
		// Runs only after every field above is set, so the prepared dialog sees the new values.
		audio.prepareTrackInfoDialog();
		audio.showingTrackInfo = true;
		audio.trackInfoTask = null;
		audio.showDialog(2);
		
		Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
		return;
	} // End onMetadataLoaded method
	
} // End class TrackInfoMetadataListenerB
