/*
 * Handles stream info for Audio66773 the way ShowTrackInfoCallback does for Audio66412. When info
 * arrives it removes dialog id 3 and clears the owner's track info state. It then writes the
 * title, stream summary and description into the owner and blanks artist, album and year. Finally
 * it prepares and shows dialog id 2 and reports an analytics event.
 */
package com.ixronia.nabil_alawadhy_mp3;

/**
 * Callback listener for stream info calls, shows the track info dialog.
 * 
 */
final class TrackInfoCallbackB implements MetadataCallback3 {
	final Audio66773 owner;
	final AudioItem item;

	TrackInfoCallbackB(Audio66773 o, AudioItem aItem) {
		this.owner = o;
		this.item = aItem;
	}

	@Override
	public final void onStreamInfoLoaded(StreamInfo info) {
		owner.removeDialog(3);
		owner.clearTrackInfoState();

		// The empty check is a reference comparison with StreamInfo.empty(); null or that instance
		// leaves only the item title and an empty summary.
		if ((info != null) && (info != StreamInfo.empty())) {
			String lineSeparator = System.getProperty("line.separator");
			// The current song goes after a blank line, only when it is not empty.
			if (info.getSongTitle().length() > 0) {
				owner.trackInfoTitle = item.getTitle() + lineSeparator
						+ lineSeparator + info.getSongTitle();
			} else {
				owner.trackInfoTitle = item.getTitle();
			}

			// Status 0 shows the offline label; every other value shows online.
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

			// Status, current and unique listeners, peak, max and bitrate form five lines, with no
			// separator after the last.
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
