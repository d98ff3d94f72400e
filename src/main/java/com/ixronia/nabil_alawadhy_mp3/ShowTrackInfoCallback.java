/*
 * Fills the owner's track info fields from stream info and opens dialog id 2 once the info
 * arrives. Dialog id 3 is removed and the owner's track info state is cleared first. Then the
 * title, a multi-line stream summary and the item's description are set, and artist, album and
 * year are blanked. prepareTrackInfoDialog runs before the dialog is shown.
 */
package com.ixronia.nabil_alawadhy_mp3;

/**
 * Callback listener for stream info calls, shows the track info dialog.
 * 
 */
final class ShowTrackInfoCallback implements MetadataCallback3 {
	final Audio66412 owner;
	final AudioItem item;

	ShowTrackInfoCallback(Audio66412 o, AudioItem aItem) {
		this.owner = o;
		this.item = aItem;
	}

	@Override
	public final void onStreamInfoLoaded(StreamInfo info) {
		owner.removeDialog(3);
		owner.clearTrackInfoState();

		// Null, or the exact StreamInfo.empty() instance compared by reference, gives the item
		// title alone and an empty summary.
		if ((info != null) && (info != StreamInfo.empty())) {
			String lineSeparator = System.getProperty("line.separator");
			if (info.getSongTitle().length() > 0) {
				// The current song goes below the title after one blank line.
				owner.trackInfoTitle = item.getTitle() + lineSeparator
						+ lineSeparator + info.getSongTitle();
			} else {
				owner.trackInfoTitle = item.getTitle();
			}

			// Any non-zero status picks the online label.
			String statusLabel = (info.getStatus() != 0) ?
					owner.getString(R.string.metadata_status_online)
					: owner.getString(R.string.metadata_status_offline);

			String currentListeners = owner.getString(
					R.string.metadata_current_listeners,
					info.getCurrentListeners(), info.getUniqueListeners());
			String peakListeners = owner.getString(
					R.string.metadata_peak_listeners, info.getPeakListeners());
			String maxListeners = owner.getString(
					R.string.metadata_max_listeners, info.getMaxListeners());
			String bitrate = owner.getString(R.string.metadata_bitrate, info.getBitrate());

			// Five lines are joined by the line separator, with none after the bitrate.
			owner.trackInfoShoutcast = new StringBuilder()
					.append(statusLabel).append(lineSeparator)
					.append(currentListeners).append(lineSeparator)
					.append(peakListeners).append(lineSeparator)
					.append(maxListeners).append(lineSeparator)
					.append(bitrate).toString();

		} else {

			owner.trackInfoTitle = item.getTitle();
			owner.trackInfoShoutcast = "";
		}
		owner.trackInfoArtist = "";
		owner.trackInfoAlbum = "";
		owner.trackInfoYear = "";
		owner.trackInfoDescription = item.getDescription();

		owner.prepareTrackInfoDialog();
		owner.showingTrackInfo = true;

		owner.resetTrackInfoFlags();
		owner.showDialog(2);

		Analytics.trackEvent("Audio", "Show Track Info", "7.html");
	}

}
