package com.ixronia.nabil_alawadhy_mp3;

import android.app.Activity;

/**
 * Lifecycle hooks the screens call at each step. Nothing reads what they see, so they keep no
 * state; runAction runs the action it is given, which is how ActivityLauncher starts a screen.
 */
public final class ActivityTracker
{
  /**
   * Static hooks only; this class is never instantiated.
   */
  private ActivityTracker()
  {
  }

  /**
   * Runs the action at once, on the caller's thread.
   */
  public static void runAction(Activity activity, Runnable action)
  {
    // The action has run by the time this returns, and any exception it throws reaches the caller.
    action.run();
  }

  public static void onActivityLaunch()
  {
  }

  public static void onCreate(Activity activity)
  {
  }

  public static void onStart(Activity activity)
  {
  }

  public static void onResume(Activity activity)
  {
  }

  public static void onPause(Activity activity)
  {
  }

  public static void onStop(Activity activity)
  {
  }

  public static void onRestart()
  {
  }

  public static void onDestroy(Activity activity)
  {
  }

  public static void onBackPressed(Activity activity)
  {
  }
}
