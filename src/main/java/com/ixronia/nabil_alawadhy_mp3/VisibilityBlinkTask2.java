/*
 * Each run applies blinkVisible to Audio66786's time view, shown when true and hidden when false,
 * then flips the flag so repeated runs make it blink. A null view is skipped and the flag is left
 * unchanged.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.view.View;

final class VisibilityBlinkTask2
  implements Runnable
{
  final Audio66786 audio;

  VisibilityBlinkTask2(Audio66786 audio)
  {
    this.audio = audio;
  }

  @Override
  public final void run()
  {
    if (this.audio.currentTimeView != null)
    {
      // Alternate the time display between visible and invisible on each run
      if (this.audio.blinkVisible)
        this.audio.currentTimeView.setVisibility(View.VISIBLE);
      else
        this.audio.currentTimeView.setVisibility(View.INVISIBLE);
      this.audio.blinkVisible = !this.audio.blinkVisible;
    }
  }
}
