/*
 * Cancelling the dialog resets showingTrackInfo to false, the same effect a button click has
 * through the click listener.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.content.DialogInterface;

final class DismissFlagCancelListener
  implements DialogInterface.OnCancelListener
{
  final Audio66787 audio;

  DismissFlagCancelListener(Audio66787 audio)
  {
    this.audio = audio;
  }

  @Override
  public final void onCancel(DialogInterface dialog)
  {
    audio.showingTrackInfo = false;
  }
}
