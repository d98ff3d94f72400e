package com.ixronia.nabil_alawadhy_mp3;

/**
 * Where a playlist's tracks come from. AUTOMATIC playlists are rebuilt from their track resources
 * when the saved copy is missing or too old.
 */
public enum PlaylistSource
{
  /**
   * Saved by name in PlaylistStore; a null source is saved as JSON null.
   */
  AUTOMATIC
}
