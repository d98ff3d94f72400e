/*
 * Each run applies blinkVisible to Audio66787's time view, shown when true and hidden when false,
 * then flips the flag so repeated runs make it blink. A null view is skipped and the flag is left
 * unchanged.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.view.View;

final class AltVisibilityBlinkTask
  implements Runnable
{
  final Audio66787 audio;

  AltVisibilityBlinkTask(Audio66787 audio)
  {
    this.audio = audio;
  }

  @Override
  public final void run()
  {
    if (this.audio.timeCurrentView != null)
    {
      // Alternate the time display between visible and invisible on each run
      if (this.audio.blinkVisible)
        this.audio.timeCurrentView.setVisibility(View.VISIBLE);
      else
        this.audio.timeCurrentView.setVisibility(View.INVISIBLE);
      this.audio.blinkVisible = !this.audio.blinkVisible;
    }
  }
}
