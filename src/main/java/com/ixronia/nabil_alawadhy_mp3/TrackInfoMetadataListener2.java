package com.ixronia.nabil_alawadhy_mp3;

/**
 * Receives stream metadata and builds the "Track Info" dialog for a stream. Displays the
 * server status, listener counts, bitrate and the current song title of the stream.
 */
final class TrackInfoMetadataListener2 implements MetadataCallback3 {
	final AudioItem item;
	final Audio46762 activity;
	TrackInfoMetadataListener2(Audio46762 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	@Override
	public final void onStreamInfoLoaded(final StreamInfo streamInfo) {
		// Fill the dialog fields with the stream metadata
		activity.removeDialog(3);
		Audio46762.resetTrackInfoLoading(activity);
		
    	// Compared by identity with the shared empty instance, so an equal but separate empty
    	// StreamInfo takes the metadata branch.
    	if (streamInfo != null && streamInfo != StreamInfo.empty()) {
    		final String lineSep = System.getProperty("line.separator");
    		// The song title is placed below the item title after a blank line, giving "Title",
    		// "", "Song".
    		if (streamInfo.getSongTitle().length() > 0) {
        		activity.trackInfoTitle = item.getTitle()
        				+ lineSep
        				+ lineSep + streamInfo.getSongTitle();
    		} else {
        		activity.trackInfoTitle = item.getTitle();
    		}
    		// A status of zero means offline and any other value means online; the remaining lines
    		// are the current and unique listeners, the peak, the maximum and the bitrate.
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
		// Streams carry no artist, album or year, so these are blanked and no values from an
		// earlier dialog remain.
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoDescription = item.getDescription();
		Audio46762.refreshTrackInfoText(activity);

		// Show the track info dialog
		activity.showingTrackInfo = true;
		// The lookup is over, so the task reference is dropped before the dialog opens.
		Audio46762.clearTrackInfo(activity);
		activity.showDialog(2);
		Analytics.trackEvent("Audio", "Show Track Info", "7.html");
	}
}
