package com.ixronia.nabil_alawadhy_mp3;

/**
 * Receives stream metadata and builds the "Track Info" dialog for a stream. Displays the
 * server status, listener counts, bitrate and the current song title of the stream.
 */
final class TrackInfoMetadataListenerAlt implements MetadataCallback3 {
	final AudioItem item;
	final Audio66791 activity;
	TrackInfoMetadataListenerAlt(Audio66791 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	@Override
	public final void onStreamInfoLoaded(final StreamInfo streamInfo) {
		// Fill the dialog fields with the stream metadata
		activity.removeDialog(3);
		Audio66791.resetTrackInfoLoading(activity);
		
    	// Compared by identity with the shared empty instance; an equal separate instance takes
    	// the metadata branch.
    	if (streamInfo != null && streamInfo != StreamInfo.empty()) {
    		final String lineSep = System.getProperty("line.separator");
    		// The song title is placed below the item title after a blank line.
    		if (streamInfo.getSongTitle().length() > 0) {
        		activity.trackInfoTitle = item.getTitle()
        				+ lineSep
        				+ lineSep + streamInfo.getSongTitle();
    		} else {
        		activity.trackInfoTitle = item.getTitle();
    		}
    		// A status of zero means offline and any other value means online; the listener counts
    		// and the bitrate follow, one per line.
    		activity.trackInfoShoutcast = 
    				(streamInfo.getStatus() != 0 ? activity.getString(R.string.metadata_status_online) : activity.getString(R.string.metadata_status_offline))
    				+ lineSep
    				+ activity.getString(R.string.metadata_current_listeners, Integer.valueOf(streamInfo.getCurrentListeners()), Integer.valueOf(streamInfo.getUniqueListeners())) + lineSep
    				+ activity.getString(R.string.metadata_peak_listeners, Integer.valueOf(streamInfo.getPeakListeners())) + lineSep
    				+ activity.getString(R.string.metadata_max_listeners, Integer.valueOf(streamInfo.getMaxListeners())) + lineSep
    				+ activity.getString(R.string.metadata_bitrate, Integer.valueOf(streamInfo.getBitrate()));
    	} else {
    		// Stream metadata is unavailable, so fall back to the generic item title.
    		activity.trackInfoTitle = item.getTitle();
    		activity.trackInfoShoutcast = "";
    	}
		// Streams carry no artist, album or year, so these are blanked.
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoPath = item.getPath();
		Audio66791.refreshTrackInfoText(activity);

		// Show the track info dialog
		activity.showingTrackInfo = true;
		// Called after refreshTrackInfoText; keep this order.
		Audio66791.clearTrackInfo(activity);
		activity.showDialog(2);
		Analytics.trackEvent("Audio", "Show Track Info", "7.html");
	}
}
