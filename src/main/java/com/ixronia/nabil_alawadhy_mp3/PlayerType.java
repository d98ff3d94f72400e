package com.ixronia.nabil_alawadhy_mp3;

/**
 * The kind of player the service runs. STREAM is the first constant, so it is sent as 0.
 */
public enum PlayerType
{
  /**
   * A constant added before STREAM would change the number it is sent as.
   */
  STREAM
}
