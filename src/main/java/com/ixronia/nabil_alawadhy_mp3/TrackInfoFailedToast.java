/*
 * Removes dialog 3 and shows a long toast saying the track info could not be obtained; no track
 * info fields change.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.widget.Toast;

final class TrackInfoFailedToast
  implements Runnable
{
  final Audio66786 audio;

  TrackInfoFailedToast(Audio66786 audio)
  {
    this.audio = audio;
  }

  @Override
  public final void run()
  {
    this.audio.removeDialog(3);
    Toast.makeText(this.audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
