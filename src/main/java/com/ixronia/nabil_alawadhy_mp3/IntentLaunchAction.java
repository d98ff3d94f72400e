package com.ixronia.nabil_alawadhy_mp3;

import android.app.Activity;
import android.content.Intent;

/**
 * The action ActivityLauncher hands to ActivityTracker: it starts the intent from the activity.
 */
final class IntentLaunchAction
  implements Runnable
{
  private final Activity activity;
  private final Intent intent;

  IntentLaunchAction(Activity activity, Intent intent)
  {
    this.activity = activity;
    this.intent = intent;
  }

  /**
   * The activity starts only when run() is called, not when the action is made.
   */
  public final void run()
  {
    this.activity.startActivity(this.intent);
  }
}
