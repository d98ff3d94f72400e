package com.ixronia.nabil_alawadhy_mp3;

import android.content.Context;

/**
 * Player settings kept in the screens' shared preferences file.
 */
public final class PodcastPreferences
{
  /**
   * The file name is shared with the screens' own settings; renaming it would lose every saved
   * value.
   */
  private static final String PREFERENCES = "com.ixronia.nabil_alawadhy_mp3.AudioActivity";
  private static final String PLAYER_TYPE = "PLAYER_TYPE";

  private PodcastPreferences()
  {
  }

  /** The player the screens ask the service for; STREAM unless the preferences name another. */
  public static PlayerType getPlayerType(Context context)
  {
    String name = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
        .getString(PLAYER_TYPE, PlayerType.STREAM.name());
    // valueOf throws IllegalArgumentException for any stored name that is not a PlayerType
    // constant.
    return PlayerType.valueOf(name);
  }
}
