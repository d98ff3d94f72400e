/*
 * Fills the track-info fields from stream status instead of tag metadata, then refreshes the views
 * and shows dialog 2. Artist, album and year are always blanked here, and the stream summary goes
 * into trackInfoShoutcast.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.content.pm.ActivityInfo;

// Stream info callback: shows the info dialog with stream details
final class StreamInfoCallback2 implements MetadataCallback3 {
    final Audio66792 activity;
    final AudioItem item;

    StreamInfoCallback2(Audio66792 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onStreamInfoLoaded(final StreamInfo info) {
        activity.removeDialog(3);
        activity.dismissTrackInfoRingDialog();
        // A null result and the StreamInfo.empty() instance both fall back to the item title alone
        // with no summary; the == test matches only that exact instance.
        if (info == null || info == StreamInfo.empty()) {
            activity.trackInfoTitle = item.getTitle();
            activity.trackInfoShoutcast = "";
        } else {
            final String newline = System.getProperty("line.separator");
            // A non-empty song title is added after a blank line; for a title "A" and song "B" the
            // text becomes "A", an empty line, then "B".
            if (info.getSongTitle().length() > 0) {
                activity.trackInfoTitle = item.getTitle() + newline + newline + info.getSongTitle();
            } else {
                activity.trackInfoTitle = item.getTitle();
            }
            // Any non-zero status counts as online.
            final boolean onlineFlag = info.getStatus() != 0;
            // Five lines built from string resources: online or offline, then current and unique
            // listeners, then peak listeners, maximum listeners and bitrate.
            activity.trackInfoShoutcast =
                ((onlineFlag) ? activity.getString(R.string.metadata_status_online) : activity.getString(R.string.metadata_status_offline)) +
                newline +
                activity.getString(R.string.metadata_current_listeners, info.getCurrentListeners(), info.getUniqueListeners()) +
                newline +
                activity.getString(R.string.metadata_peak_listeners, info.getPeakListeners()) +
                newline +
                activity.getString(R.string.metadata_max_listeners, info.getMaxListeners()) +
                newline +
                activity.getString(R.string.metadata_bitrate, info.getBitrate());
        }
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoDescription = item.getDescription();
        activity.updateTrackInfoViews();
        activity.showingTrackInfo = true;
        // UNSPECIFIED releases the orientation lock before the dialog is shown.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        activity.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "7.html");
    }
}
