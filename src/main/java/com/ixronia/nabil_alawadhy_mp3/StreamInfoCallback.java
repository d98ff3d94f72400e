/*
 * Receives stream info for item, closes dialog 3 and ends the request, then fills the activity's
 * info fields and shows dialog 2. A loaded result gives a title plus song title and a status block
 * of state, listener counts and bitrate on separate lines. A null or empty result leaves only the
 * item title and an empty status. Artist, album and genre are always blanked.
 */
package com.ixronia.nabil_alawadhy_mp3;

final class StreamInfoCallback implements MetadataCallback3 {
	
	final Audio66783 audio;
	final AudioItem item;
	
	
	StreamInfoCallback(Audio66783 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
		return;	
	} // End Constructor
	
	
	@Override
	public final void onStreamInfoLoaded(final StreamInfo info) {
		audio.removeDialog(3);
		audio.endTrackInfoRequest();
		
		if ((info != null) && (info != StreamInfo.empty())) {
			final String LINE_SEPARATOR = System.getProperty("line.separator");
			String status;
			
			// For title Radio and song title Song the text is Radio, a blank line, then Song; an
			// empty song title leaves just Radio.
			if (info.getSongTitle().length() > 0) { audio.infoTitle = item.getTitle() + LINE_SEPARATOR + LINE_SEPARATOR + info.getSongTitle(); }
			else { audio.infoTitle = item.getTitle(); }
			
			// Any nonzero status counts as online.
			if (info.getStatus() != 0) { status = audio.getString(R.string.metadata_status_online); }
			else { status = audio.getString(R.string.metadata_status_offline); }
			
			audio.infoStreamStatus = status + LINE_SEPARATOR
					+ audio.getString(R.string.metadata_current_listeners, info.getCurrentListeners(), info.getUniqueListeners()) + LINE_SEPARATOR
					+ audio.getString(R.string.metadata_peak_listeners, info.getPeakListeners()) + LINE_SEPARATOR
					+ audio.getString(R.string.metadata_max_listeners, info.getMaxListeners()) + LINE_SEPARATOR
					+ audio.getString(R.string.metadata_bitrate, info.getBitrate());
		} else {
			audio.infoTitle = item.getTitle();
			audio.infoStreamStatus = "";
		}
		
		audio.infoArtist = "";
		audio.infoAlbum = "";
		audio.infoGenre = "";
		audio.infoDescription = item.getDescription();
		audio.applyTrackInfo();
		// The shown flag is set and the task reference cleared before the dialog opens.
		audio.infoDialogShowing = true;
		audio.trackInfoTask = null;
		audio.showDialog(2);
		
		Analytics.trackEvent("Audio", "Show Track Info", "7.html");
		return;
	} // End onStreamInfoLoaded method
	
} // End class StreamInfoCallback
