package com.ixronia.nabil_alawadhy_mp3;

/**
 * Receives loaded track metadata and finishes building the "Track Info" dialog. Sets all
 * generic track fields (title, artist, album, year, and file path).
 */
final class TrackInfoLoadedListener implements MetadataCallback2 {
	final AudioItem item;
	final Audio66790 activity;
	TrackInfoLoadedListener(Audio66790 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	@Override
	public final void onTrackMetadataReceived(final TrackMetadata trackInfo) {
		// Fill the dialog fields from the loaded metadata
		activity.removeDialog(3);
		// Stops the loading state before the dialog is rebuilt from the loaded metadata.
		Audio66790.resetTrackInfoLoading(activity);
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
		activity.trackInfoPath = item.getPath();
		Audio66790.refreshTrackInfoText(activity);

		// Show the track info dialog
		activity.showingTrackInfo = true;
		// Runs after the text was refreshed, in the same order as the stream listener; keep them
		// in step.
		Audio66790.clearTrackInfo(activity);
		activity.showDialog(2);
		Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
	}
}
