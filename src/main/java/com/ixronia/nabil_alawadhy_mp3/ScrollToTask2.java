/*
 * Scrolls the given view to x 0 and the vertical offset saved in trackInfoScrollY, which is read
 * when run, not when constructed.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.widget.ScrollView;

final class ScrollToTask2
  implements Runnable
{
  final Audio66788 audio;
  final ScrollView scrollView;

  ScrollToTask2(Audio66788 audio, ScrollView scrollView)
  {
    this.audio = audio;
    this.scrollView = scrollView;
  }

  @Override
  public final void run()
  {
    scrollView.scrollTo(0, audio.trackInfoScrollY);
  }
}
