/*
 * Fills the activity's track fields from loaded metadata and shows the info dialog, after removing
 * dialog 3 and resetting the previous info.
 */
package com.ixronia.nabil_alawadhy_mp3;

final class ShowMetadataListener implements MetadataCallback2 {

	final Audio66778 activity;
	final AudioItem item;

	ShowMetadataListener(final Audio66778 activity, final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onMetadataLoaded(TrackMetadata metadata) {
		activity.removeDialog(3);
		activity.resetTrackInfo();

		activity.trackTitle = item.getTitle();

		// A null metadata leaves artist, album and year blank; title and genre always come from
		// the item, and the stream field is always blank.
		if (metadata != null) {
			activity.trackArtist = metadata.getArtist();
			activity.trackAlbum = metadata.getAlbum();
			activity.trackYear = metadata.getYear();
		} else {
			activity.trackArtist = "";
			activity.trackAlbum = "";
			activity.trackYear = "";
		}

		activity.trackShoutcast = "";
		activity.trackGenre = item.getGenre();

		activity.prepareTrackInfo();
		activity.showingTrackInfo = true;
		// The view is refreshed after the flag is raised and before dialog 2 is shown.
		activity.refreshTrackInfoView();
		activity.showDialog(2);

		Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
	}

}
