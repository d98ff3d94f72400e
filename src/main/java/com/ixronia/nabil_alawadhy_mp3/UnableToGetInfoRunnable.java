package com.ixronia.nabil_alawadhy_mp3;

import android.widget.Toast;

/**
 * Removes dialog 3 and shows a long toast saying the track info could not be fetched. Unlike the
 * other track info handlers, it leaves pendingTrack and currentTask as they are.
 */
final class UnableToGetInfoRunnable
  implements Runnable
{
  final Audio46760 activity;
  
  UnableToGetInfoRunnable(Audio46760 activity)
  {
    this.activity = activity;
  }
  
  /**
   * @see java.lang.Runnable#run()
   */
  public final void run()
  {
    this.activity.removeDialog(3);
    Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
