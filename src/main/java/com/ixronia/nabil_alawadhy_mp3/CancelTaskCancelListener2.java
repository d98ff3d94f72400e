/*
 * On dialog cancel, interrupts and clears any pending info-loading task, ends the loading state
 * and removes dialog 3; with no task pending it does nothing.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.content.DialogInterface;

final class CancelTaskCancelListener2
  implements DialogInterface.OnCancelListener
{
  final Audio66788 audio;

  CancelTaskCancelListener2(Audio66788 audio)
  {
    this.audio = audio;
  }

  @Override
  public final void onCancel(DialogInterface dialog)
  {
    if (audio.infoLoadingTask != null)
    {
      audio.infoLoadingTask.cancel(true);
      audio.clearTrackInfoTask();
      audio.endTrackInfoLoading();
      audio.removeDialog(3);
    }
  }
}
