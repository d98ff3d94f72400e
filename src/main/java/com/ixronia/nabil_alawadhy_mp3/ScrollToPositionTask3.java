/*
 * Scrolls the given ScrollView to Audio66786's trackInfoScrollY, reading the value when the task
 * runs rather than when it is built.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.widget.ScrollView;

final class ScrollToPositionTask3
  implements Runnable
{
  final Audio66786 audio;
  final ScrollView view;

  ScrollToPositionTask3(Audio66786 audio, ScrollView view)
  {
    this.audio = audio;
    this.view = view;
  }

  @Override
  public final void run()
  {
    this.view.scrollTo(0, this.audio.trackInfoScrollY);
  }
}
