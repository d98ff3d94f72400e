/*
 * Fills the owner's track info from loaded track metadata and shows dialog id 2, after removing
 * dialog id 3 and clearing earlier track info state.
 */
package com.ixronia.nabil_alawadhy_mp3;

/**
 * Listener called with the media metadata of a track, shows the track info dialog.
 * 
 */
final class TrackInfoCallback implements MetadataCallback2 {
	final Audio66412 owner;
	final AudioItem item;

	TrackInfoCallback(final Audio66412 o, final AudioItem aItem) {
        this.owner = o;
        this.item = aItem;
    }

	@Override
	public final void onMetadataLoaded(TrackMetadata audioFile) {
		owner.removeDialog(3);
		owner.clearTrackInfoState();

		owner.trackInfoTitle = item.getTitle();

		// Null metadata leaves artist, album and year blank; the title and description always come
		// from the item, and the stream summary is always empty.
		if (audioFile != null) {
			owner.trackInfoArtist = audioFile.getArtist();
			owner.trackInfoAlbum = audioFile.getAlbum();
			owner.trackInfoYear = audioFile.getYear();
		} else {
			owner.trackInfoArtist = "";
			owner.trackInfoAlbum = "";
			owner.trackInfoYear = "";
		}
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = item.getDescription();

		owner.prepareTrackInfoDialog();
		owner.showingTrackInfo = true;

		owner.resetTrackInfoFlags();
		owner.showDialog(2);

		Analytics.trackEvent("Audio", "Show Track Info", "" +
				"MediaMetadata");
	}

}
