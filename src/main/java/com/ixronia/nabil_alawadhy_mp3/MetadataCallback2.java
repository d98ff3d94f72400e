package com.ixronia.nabil_alawadhy_mp3;

/**
 * Receives the tags of a local or remote file, on the UI thread.
 */
interface MetadataCallback2
{
  /**
   * Called once a file's tags have been read.
   */
  void onMetadataLoaded(TrackMetadata metadata);
}
