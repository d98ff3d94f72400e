package com.ixronia.nabil_alawadhy_mp3;

/**
 * Builds the "Track Info" dialog when no metadata could be read for the item, so only the
 * title and description are shown; all metadata fields are blank.
 */
final class TrackInfoErrorRunnable5 implements Runnable {
	final AudioItem item;
	final Audio46762 activity;
	TrackInfoErrorRunnable5(Audio46762 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public final void run() { 
		activity.removeDialog(3);
		Audio46762.resetTrackInfoLoading(activity);
		// Here the clear comes before the fields are filled and refreshed, unlike the two metadata
		// listeners.
		Audio46762.clearTrackInfo(activity);
		activity.trackInfoTitle = item.getTitle();
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		Audio46762.refreshTrackInfoText(activity);

		// Show the track info dialog
		activity.showingTrackInfo = true;
		activity.showDialog(2);
		Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
	}
}
