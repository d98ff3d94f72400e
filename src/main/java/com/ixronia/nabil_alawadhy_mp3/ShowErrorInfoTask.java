/*
 * Shows the track-info dialog with only the item's title and genre when fuller info could not be
 * loaded: it removes dialog 3, resets the info, blanks artist, album, year and stream fields,
 * prepares and shows dialog 2, then logs the event.
 */
package com.ixronia.nabil_alawadhy_mp3;

final class ShowErrorInfoTask implements Runnable {

	final Audio66778 activity;
	final AudioItem item;

	ShowErrorInfoTask(final Audio66778 activity, final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		activity.resetTrackInfo();
		activity.refreshTrackInfoView();

		activity.trackTitle = item.getTitle();
		activity.trackArtist = "";
		activity.trackAlbum = "";
		activity.trackYear = "";
		activity.trackShoutcast = "";
		activity.trackGenre = item.getGenre();

		activity.prepareTrackInfo();
		activity.showingTrackInfo = true;
		activity.showDialog(2);

		Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
	}

}
