package com.ixronia.nabil_alawadhy_mp3;

/**
 * Receives the status of a live stream's server, on the UI thread.
 */
interface MetadataCallback3
{
  /**
   * Called once the stream server's status has been fetched.
   */
  void onStreamInfoLoaded(StreamInfo info);
}
