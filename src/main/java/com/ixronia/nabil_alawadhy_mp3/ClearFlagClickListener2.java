/*
 * Any button click on the dialog resets showingTrackInfo, the flag the track-info callbacks set
 * before opening dialog 2.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.content.DialogInterface;

final class ClearFlagClickListener2
  implements DialogInterface.OnClickListener
{
  final Audio66788 audio;

  ClearFlagClickListener2(Audio66788 audio)
  {
    this.audio = audio;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    audio.showingTrackInfo = false;
  }
}
