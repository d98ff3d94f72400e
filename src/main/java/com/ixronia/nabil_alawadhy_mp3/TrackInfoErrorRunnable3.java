/*
 * Shows dialog id 2 with only the item's title and description when a track info request fails,
 * after removing dialog id 3.
 */
package com.ixronia.nabil_alawadhy_mp3;

/**
 * Handles error case for track info call.
 * 
 */
final class TrackInfoErrorRunnable3 implements Runnable {
	final Audio66412 owner;
	final AudioItem item;
    TrackInfoErrorRunnable3(final Audio66412 aOwner, final AudioItem aItem) {
        this.owner = aOwner;
        this.item = aItem;
    }

	@Override
	public final void run()
	{
        owner.removeDialog(3);
        owner.clearTrackInfoState();
        // Unlike the callbacks, the flags are reset before the fields are filled rather than after
        // the dialog is prepared.
        owner.resetTrackInfoFlags();
		owner.trackInfoTitle = item.getTitle();
		owner.trackInfoArtist = "";
		owner.trackInfoAlbum = "";
		owner.trackInfoYear = "";
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = item.getDescription();
		
		owner.prepareTrackInfoDialog();
		owner.showingTrackInfo = true;
		owner.showDialog(2);

		Analytics.trackEvent("Audio", "Show Track Info",
                "Error (AssetFileDescriptor)");
	}

}
