/*
 * Removes loading dialog 3 and shows a long unavailable-info toast, without ending the loading
 * state or clearing the task.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.widget.Toast;

final class TrackInfoToastTask
  implements Runnable
{
  final Audio66787 audio;

  TrackInfoToastTask(Audio66787 audio)
  {
    this.audio = audio;
  }

  @Override
  public final void run()
  {
    audio.removeDialog(3);
    Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
