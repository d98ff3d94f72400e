/*
 * Clears Audio66786's showingTrackInfo flag when the dialog this listener is attached to is
 * cancelled, such as by the back key.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.content.DialogInterface;

final class DialogCancelListener4
  implements DialogInterface.OnCancelListener
{
  final Audio66786 audio;

  DialogCancelListener4(Audio66786 audio)
  {
    this.audio = audio;
  }

  @Override
  public final void onCancel(DialogInterface dialog)
  {
    this.audio.showingTrackInfo = false;
  }
}
