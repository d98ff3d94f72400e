package com.ixronia.nabil_alawadhy_mp3;

import android.content.DialogInterface;

/**
 * Clears the activity's showingTrackInfo flag when the dialog is cancelled, so the track info
 * state does not stay set once the dialog is gone.
 */
final class DialogCancelListener
  implements DialogInterface.OnCancelListener
{
  final Audio46760 activity;
  
  DialogCancelListener(Audio46760 activity)
  {
    this.activity = activity;
  }
  
  /**
   * @see android.content.DialogInterface.OnCancelListener#onCancel(android.content.DialogInterface)
   */
  public final void onCancel(DialogInterface dialog)
  {
    this.activity.showingTrackInfo = false;
  }
}
