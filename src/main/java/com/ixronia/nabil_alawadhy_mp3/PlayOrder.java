package com.ixronia.nabil_alawadhy_mp3;

/**
 * Whether a playlist plays in list order or in its shuffled order.
 */
public enum PlayOrder
{
  SEQUENTIAL,
  /**
   * Choosing SHUFFLE alone does not reshuffle; Playlist.shuffle() does.
   */
  SHUFFLE
}
