package com.ixronia.nabil_alawadhy_mp3;

/**
 * The player's state. The names travel as strings in broadcasts and preferences, so they are kept
 * exactly as written.
 */
public enum PlaybackState
{
  /**
   * Renaming a constant makes names already stored unreadable by valueOf.
   */
  Preparing,
  Stopped,
  Playing,
  Paused
}
