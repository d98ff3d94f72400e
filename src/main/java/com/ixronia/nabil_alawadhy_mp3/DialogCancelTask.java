/*
 * When its dialog is cancelled, stops any running infoTask with interruption allowed, drops the
 * task and the pending item, and removes dialog 3. With no task, nothing happens.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.content.DialogInterface;

final class DialogCancelTask
  implements DialogInterface.OnCancelListener
{
  final Audio66786 audio;

  DialogCancelTask(Audio66786 audio)
  {
    this.audio = audio;
  }

  @Override
  public final void onCancel(DialogInterface dialog)
  {
    if (this.audio.infoTask != null)
    {
      this.audio.infoTask.cancel(true);
      this.audio.infoTask = null;
      this.audio.pendingTrackItem = null;
      this.audio.removeDialog(3);
    }
  }
}
