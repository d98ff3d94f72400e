package com.ixronia.nabil_alawadhy_mp3;

/**
 * The status of a live stream as its SHOUTcast server reports it on /7.html. Callers tell a
 * failed lookup by identity with empty().
 */
final class StreamInfo
{
  /**
   * A failed lookup is told apart from a parsed status by identity. A page of all zeros and no
   * title still gives a new object, not this one.
   */
  private static final StreamInfo EMPTY = new StreamInfo(0, 0, 0, 0, 0, 0, "");

  private final int currentListeners;
  private final int status;
  private final int peakListeners;
  private final int maxListeners;
  private final int uniqueListeners;
  private final int bitrate;
  private final String songTitle;

  /** The values in the order of the status page. */
  StreamInfo(int currentListeners, int status, int peakListeners, int maxListeners,
      int uniqueListeners, int bitrate, String songTitle)
  {
    this.currentListeners = currentListeners;
    this.status = status;
    this.peakListeners = peakListeners;
    this.maxListeners = maxListeners;
    this.uniqueListeners = uniqueListeners;
    this.bitrate = bitrate;
    this.songTitle = songTitle;
  }

  static StreamInfo empty()
  {
    return EMPTY;
  }

  int getCurrentListeners()
  {
    return currentListeners;
  }

  /** 1 while the stream is up, 0 while it is down. */
  int getStatus()
  {
    return status;
  }

  int getPeakListeners()
  {
    return peakListeners;
  }

  int getMaxListeners()
  {
    return maxListeners;
  }

  int getUniqueListeners()
  {
    return uniqueListeners;
  }

  /** In kbit/s. */
  int getBitrate()
  {
    return bitrate;
  }

  String getSongTitle()
  {
    return songTitle;
  }
}
