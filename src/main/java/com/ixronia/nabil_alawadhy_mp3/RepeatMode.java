package com.ixronia.nabil_alawadhy_mp3;

/**
 * What follows the last track, or a finished track: nothing, the same track, or the first track.
 */
public enum RepeatMode
{
  OFF,
  ONE_TRACK,
  /**
   * ALL_TRACKS wraps round to the first track after the last.
   */
  ALL_TRACKS
}
