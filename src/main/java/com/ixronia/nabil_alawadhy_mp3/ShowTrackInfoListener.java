/*
 * Builds the track-info text for an item once its stream info arrives and shows it in dialog 2. It
 * removes dialog 3 and resets earlier info, fills title and stream summary from the stream info or
 * from the item alone, takes the genre from the item, then prepares, refreshes and shows the info.
 */
package com.ixronia.nabil_alawadhy_mp3;

final class ShowTrackInfoListener implements MetadataCallback3 {

	final Audio66778 activity;
	final AudioItem item;

	ShowTrackInfoListener(final Audio66778 activity, final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onStreamInfoLoaded(StreamInfo info) {
		activity.removeDialog(3);
		activity.resetTrackInfo();

		// A null result, or the very instance returned by StreamInfo.empty(), falls back to the
		// item's title alone and a blank stream summary.
		if (info != null && info != StreamInfo.empty()) {
			final String newline = System.getProperty("line.separator");

			// Example: item title "A" with song title "B" gives "A", two line separators, then
			// "B"; an empty song title leaves just "A".
			if (info.getSongTitle().length() > 0) {
				activity.trackTitle = item.getTitle() + newline + newline + info.getSongTitle();
			} else {
				activity.trackTitle = item.getTitle();
			}

			// Any non-zero status picks the online string; the listener counts, peak, max and
			// bitrate follow, one per line.
			activity.trackShoutcast = ((info.getStatus() != 0) ? activity.getString(R.string.metadata_status_online) : activity.getString(R.string.metadata_status_offline))
					+ newline
					+ activity.getString(R.string.metadata_current_listeners, info.getCurrentListeners(), info.getUniqueListeners())
					+ newline + activity.getString(R.string.metadata_peak_listeners, info.getPeakListeners())
					+ newline + activity.getString(R.string.metadata_max_listeners, info.getMaxListeners())
					+ newline + activity.getString(R.string.metadata_bitrate, info.getBitrate());
		} else {
			activity.trackTitle = item.getTitle();
			activity.trackShoutcast = "";
		}

		activity.trackArtist = "";
		activity.trackAlbum = "";
		activity.trackYear = "";
		activity.trackGenre = item.getGenre();

		activity.prepareTrackInfo();
		activity.showingTrackInfo = true;
		activity.refreshTrackInfoView();
		activity.showDialog(2);

		Analytics.trackEvent("Audio", "Show Track Info", "7.html");
	}

}
