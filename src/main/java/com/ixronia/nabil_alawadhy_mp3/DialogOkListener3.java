/*
 * Clears Audio66786's showingTrackInfo flag when any button of its dialog is clicked; which button
 * it was is not checked.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.content.DialogInterface;

final class DialogOkListener3
  implements DialogInterface.OnClickListener
{
  final Audio66786 audio;

  DialogOkListener3(Audio66786 audio)
  {
    this.audio = audio;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    this.audio.showingTrackInfo = false;
  }
}
