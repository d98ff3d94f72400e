/*
 * Each run flips the current-time view between visible and invisible, so repeated posting makes it
 * blink; runs do nothing while that view is null.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.view.View;

final class BlinkTask
  implements Runnable
{
  final Audio66788 audio;

  BlinkTask(Audio66788 audio)
  {
    this.audio = audio;
  }

  @Override
  public final void run()
  {
    if (audio.currentTimeView != null)
    {
      if (audio.blinkVisible)
        audio.currentTimeView.setVisibility(View.VISIBLE);
      else
        audio.currentTimeView.setVisibility(View.INVISIBLE);
      audio.blinkVisible = !audio.blinkVisible;
    }
  }
}
