package com.ixronia.nabil_alawadhy_mp3;

/**
 * State of a playlist manager's last load, expand or save. Stored by name in the manager's
 * preferences and sent by name in its broadcasts.
 */
public enum PlaylistStatus
{
  /**
   * Renaming a constant makes names already stored or sent unreadable.
   */
  UNKNOWN,
  LOADING,
  EXPANDING,
  SAVING,
  FRESH,
  STALE,
  NOT_FOUND,
  EXPANDED,
  SAVED,
  ERROR_LOADING,
  ERROR_EXPANDING,
  ERROR_SAVING,
  CANCELLED_LOADING,
  CANCELLED_EXPANDING
}
