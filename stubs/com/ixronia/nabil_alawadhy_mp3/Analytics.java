// Stand-in: the app's analytics service is not rebuilt. These calls send nothing anywhere.
package com.ixronia.nabil_alawadhy_mp3;

import android.app.Activity;

/**
 * Stand-in for the analytics service the screens report to (also called AnalyticsTracker).
 */
public final class Analytics
{
  private Analytics()
  {
  }

  public static void init(Activity activity)
  {
  }

  public static void trackEvent(String category, String action, String label)
  {
  }

  public static void logEvent(String category, String action, String label)
  {
  }

  public static void startSession(Activity activity, String name)
  {
  }

  public static void endSession(Activity activity)
  {
  }

  public static void trackScreen(String name)
  {
  }
}
