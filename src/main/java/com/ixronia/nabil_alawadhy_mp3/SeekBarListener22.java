/*
 * Acts only on user drags while a service is bound, and programmatic progress changes are ignored.
 * The time label always follows the thumb, but the service seeks only when isPlayingPlaylist() is
 * true. The touch start and stop callbacks do nothing.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.widget.SeekBar;

final class SeekBarListener22
  implements SeekBar.OnSeekBarChangeListener
{
  final Audio66788 audio;

  SeekBarListener22(Audio66788 audio)
  {
    this.audio = audio;
  }

  @Override
  public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
  {
    if ((fromUser) && (audio.audioService != null))
    {
      if (audio.isPlayingPlaylist())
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
