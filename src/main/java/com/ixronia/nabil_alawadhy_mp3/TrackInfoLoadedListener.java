package com.ixronia.nabil_alawadhy_mp3;

/**
 * Receives loaded track metadata and finishes building the "Track Info" dialog. Sets all
 * generic track fields (title, artist, album, year, and description).
 */
final class TrackInfoLoadedListener implements MetadataCallback2 {
	final AudioItem item;
	final Audio46762 activity;
	TrackInfoLoadedListener(Audio46762 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	@Override
	public final void onMetadataLoaded(final TrackMetadata trackInfo) {
		// Fill the dialog fields from the loaded metadata
		activity.removeDialog(3);
		// Stops the loading state before the dialog is rebuilt from the loaded metadata.
		Audio46762.resetTrackInfoLoading(activity);
		activity.trackInfoTitle = item.getTitle();
		// Null metadata gives blank artist, album and year rather than values left over from an
		// earlier dialog.
		if (trackInfo != null) {
			activity.trackInfoArtist = trackInfo.getArtist();
			activity.trackInfoAlbum = trackInfo.getAlbum();
			activity.trackInfoYear = trackInfo.getYear();
		} else {
			// Fall back to empty metadata fields when the media source cannot provide any.
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		// Only streams fill the server status text, so it is blanked here.
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		Audio46762.refreshTrackInfoText(activity);

		// Show the track info dialog
		activity.showingTrackInfo = true;
		// Runs after the text was refreshed, in the same order as the stream listener; keep them
		// in step.
		Audio46762.clearTrackInfo(activity);
		activity.showDialog(2);
		Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
	}
}
