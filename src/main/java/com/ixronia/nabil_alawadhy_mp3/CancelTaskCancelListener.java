/*
 * On dialog cancel, interrupts and clears any pending track-info task, ends the loading state and
 * removes dialog 3; with no task pending it does nothing.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.content.DialogInterface;

final class CancelTaskCancelListener
  implements DialogInterface.OnCancelListener
{
  final Audio66787 audio;

  CancelTaskCancelListener(Audio66787 audio)
  {
    this.audio = audio;
  }

  @Override
  public final void onCancel(DialogInterface dialog)
  {
    if (audio.trackInfoTask != null)
    {
      audio.trackInfoTask.cancel(true);
      audio.clearTrackInfoTask();
      audio.endTrackInfoLoading();
      audio.removeDialog(3);
    }
  }
}
