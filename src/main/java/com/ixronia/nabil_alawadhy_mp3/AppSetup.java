package com.ixronia.nabil_alawadhy_mp3;

import android.app.Activity;

/**
 * Called once at the end of each screen's onCreate. The app needs no set-up beyond what the
 * screen does itself, so init does nothing.
 */
public final class AppSetup
{
  private AppSetup()
  {
  }

  /**
   * Does nothing, so calling it again has no effect.
   */
  public static void init(Activity activity)
  {
  }
}
