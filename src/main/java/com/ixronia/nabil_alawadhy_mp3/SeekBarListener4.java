/*
 * Acts only on user drags while a service is bound, and programmatic progress changes are ignored.
 * The time label always follows the thumb, but the service seeks only when isPlayingThisPlaylist()
 * is true. The touch start and stop callbacks do nothing.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.widget.SeekBar;

final class SeekBarListener4
  implements SeekBar.OnSeekBarChangeListener
{
  final Audio66787 audio;

  SeekBarListener4(Audio66787 audio)
  {
    this.audio = audio;
  }

  @Override
  public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
  {
    if ((fromUser) && (audio.audioService != null))
    {
      if (audio.isPlayingThisPlaylist())
        audio.audioService.seekTo(progress);
      audio.setCurrentTimeText(TimeFormatter.format(progress));
    }
  }

  @Override
  public final void onStartTrackingTouch(SeekBar seekBar)
  {
  }

  @Override
  public final void onStopTrackingTouch(SeekBar seekBar)
  {
  }
}
